package unnamed;

/**
 * A {@link BaseTask} whose initialization does nothing.
 */
public final class NoOpTask extends BaseTask {
  NoOpTask(TaskHost parentJob) {
    super(parentJob);
  }

  /**
   * Empty: initializing this task does nothing of its own.
   */
  @Override
  protected final void onInitialize() {}
}
