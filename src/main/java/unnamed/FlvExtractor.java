/*
 * Parses an FLV byte stream as a resumable state machine. Each read() call cycles through the
 * file-header, skip, tag-header and tag-data states. It returns after a tag that a reader handled,
 * or at end of input. The fields carry progress between calls, which is why seek() resets them.
 * The file header decides whether audio and video readers exist. Each tag body goes through one
 * reusable buffer to the matching reader, with a shifted timestamp. A SeekMap is sent once, either
 * from a script tag's duration or, failing that, before the first media tag.
 */
package unnamed;

import java.io.IOException;

/**
 * Extractor for FLV streams.
 */
public final class FlvExtractor implements Extractor {

  static {
    // Factory for {@link FlvExtractor} instances.
    // 提供extractor实例的工厂对象
    ExtractorsFactory factory = () -> new Extractor[] {new FlvExtractor()};
  }

  /**
   * Compared in sniff() with the first three stream bytes, read as one unsigned 24-bit value.
   */
  private static final int FLV_TAG = Util.getIntegerCodeForString("FLV");

  /**
   * Sentinel for an unknown duration, and for a media timestamp offset that is not yet fixed.
   */
  private static final long TIME_UNSET = -9223372036854775807L;

  private static final int RESULT_CONTINUE = 0;
  private static final int RESULT_END_OF_INPUT = -1;

  private static final int TRACK_TYPE_AUDIO = 1;
  private static final int TRACK_TYPE_VIDEO = 2;

  /**
   * Extractor states.
   * 解析的状态常量
   */
  private static final int STATE_READING_FLV_HEADER = 1;//当前状态为读取flv头部
  private static final int STATE_SKIPPING_TO_TAG_HEADER = 2;//当前状态为跳过前一片段的大小部分
  private static final int STATE_READING_TAG_HEADER = 3;
  private static final int STATE_READING_TAG_DATA = 4;

  /**
   * Tag types.
   */
  private static final int TAG_TYPE_AUDIO = 8;//声音类型
  private static final int TAG_TYPE_VIDEO = 9;//视频类型
  private static final int TAG_TYPE_SCRIPT_DATA = 18;//script data

  private final ParsableByteArray headerScratch;//嗅探文件头用的4字节缓冲
  private final ParsableByteArray fileHeaderScratch;//共9字节的flv文件头
  private final ParsableByteArray tagHeaderScratch;//tag数据头
  private final ParsableByteArray tagDataScratch;

  private ExtractorOutput extractorOutput;//输出类

  private int state;//词法解析状态常量
  /**
   * After the file header this covers any extra header bytes plus one 4-byte previous tag size;
   * after each tag it is exactly 4.
   */
  private int bytesToNextTagHeader;//下一个tag头部距离
  private int tagType;//tag类型
  private int tagDataSize;//tag data部分大小
  private long tagTimestampUs;//时间戳（微秒）
  private AudioTagPayloadReader audioReader;//音频tag读取器
  private VideoTagPayloadReader videoReader;//视频tag读取器
  private final ScriptTagPayloadReader metadataReader;//自带的元数据转换器
  private boolean outputSeekMap;//用于判断是否已经发送了SeekMap
  /**
   * Added to every audio and video timestamp; it stays TIME_UNSET until the first media tag after
   * construction or seek() fixes it.
   */
  private long mediaTagTimestampOffsetUs;

  public FlvExtractor() {
    headerScratch = new ParsableByteArray(4);
    //设置长度为4
    fileHeaderScratch = new ParsableByteArray(9);
    //设置长度为9
    tagHeaderScratch = new ParsableByteArray(11);
    //设置tag头部字节长度为11
    tagDataScratch = new ParsableByteArray();
    metadataReader = new ScriptTagPayloadReader();
    state = STATE_READING_FLV_HEADER;
    //设置初始状态位读取flv头部状态
    mediaTagTimestampOffsetUs = TIME_UNSET;
  }

  @Override
  public void init(ExtractorOutput output) {
    extractorOutput = output;
  }

  @Override
  public void release() {
    // Do nothing.
  }

  //跳转时重置解析状态，从头解析
  @Override
  public void seek(long position, long timeUs) {
    // The next read() treats the first 9 bytes it gets as the file header, whatever position the
    // input resumes at.
    state = STATE_READING_FLV_HEADER;
    mediaTagTimestampOffsetUs = TIME_UNSET;
    //初始化为默认值
    bytesToNextTagHeader = 0;
    //置零
  }

  @Override
  public boolean sniff(ExtractorInput input) throws IOException, InterruptedException {
    input.peekFully(headerScratch.data,0,3);
    //取数据流中的3个字节到scratch缓冲区中
    headerScratch.setPosition(0);
    //初始化offset为0
    //起始三个字节为FLV flv文件开头
    if (headerScratch.readUnsignedInt24()  != FLV_TAG) {
      return false;
    }

    // Check the version and flags.
    input.peekFully(headerScratch.data,0,2);
    //读取版本和flag信息位
    headerScratch.setPosition(0);
    // Peeks continue where the last one ended, so these are the version and flags bytes. The 0xFA
    // mask drops the version byte and rejects any flag bit other than 4 and 1, which
    // readFileHeader treats as audio and video.
    if ((headerScratch.readUnsignedShort() & 0xFA) != 0) {
      return false;
    }

    // Read the data offset.
    input.peekFully(headerScratch.data,0,4);
    //获取4字节data-offset
    headerScratch.setPosition(0);
    int dataOffset = headerScratch.readInt();
    if (dataOffset < 9) {
      return false;
    }
    // Rewinding first makes the advance count from the stream start; an offset of 9 lands on the
    // first previous tag size, right after the header.
    input.resetPeekPosition();
    input.advancePeekPosition(dataOffset);

    // Read the previous tag size.
    input.peekFully(headerScratch.data,0,4);
    //读取第一个previous tag size
    //该字段的值应为0
    headerScratch.setPosition(0);
    return headerScratch.readInt() == 0;
  }

  @Override
  public int read(ExtractorInput input, PositionHolder seekPosition)
      throws IOException, InterruptedException {
    // Header and tag-header steps end the call with END_OF_INPUT when no full record remains. Only
    // a tag-data step that produced output returns CONTINUE, so skipped tags keep the loop going.
    while (true) {
      switch (state) {
        case STATE_READING_FLV_HEADER:
          if (!readFileHeader(input)) {
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_SKIPPING_TO_TAG_HEADER:
          skipToTagHeader(input);
          break;
        case STATE_READING_TAG_HEADER:
          if (!readTagHeader(input)) {
            return RESULT_END_OF_INPUT;
          }
          break;
        case STATE_READING_TAG_DATA:
          if (readTagData(input)) {
            return RESULT_CONTINUE;
          }
          break;
        default:
          throw new IllegalStateException();
      }
    }
  }

  // Internals.
  //读取文件头，创建音视频读取器
  //返回true读取成功，false则返回文件末尾
  private boolean readFileHeader(ExtractorInput input) throws IOException, InterruptedException {
    // The true argument lets a clean end of input come back as false instead of an exception.
    if (!input.readFully(fileHeaderScratch.data,0, 9, true)) {
      // Frame header could not be read entirely.
      return false;
    }

    fileHeaderScratch.setPosition(0);
    fileHeaderScratch.skipBytes(4);
    //忽略前4个字节，前3个是flv标识，第4个是version
    int flags = fileHeaderScratch.readUnsignedByte();
    boolean hasAudio = (flags & 4) != 0;
    boolean hasVideo = (flags & 1) != 0;

    // Readers are created at most once, so re-reading the header after seek() keeps the existing
    // tracks and readers.
    if (hasAudio && audioReader == null) {//该数据流中存在audio数据段
      // The tag type number doubles as the track id, giving audio and video the distinct ids 8 and
      // 9.
      audioReader = new AudioTagPayloadReader(extractorOutput.track(TAG_TYPE_AUDIO, TRACK_TYPE_AUDIO));
    }
    if (hasVideo && videoReader == null) {//该数据流中存在video数据段
      videoReader = new VideoTagPayloadReader(extractorOutput.track(TAG_TYPE_VIDEO, TRACK_TYPE_VIDEO));
    }
    extractorOutput.endTracks();

    // Skipping the previous tag size and first tag's previous tag size.
    int dataOffset = fileHeaderScratch.readInt();
    if (dataOffset < 9) {
      throw new IOException("Invalid FLV data offset: " + dataOffset);
    }
    // Example: offset 9 gives 9 - 9 + 4 = 4, skipping only the zero previous tag size; offset 12
    // gives 7, which also skips 3 extra header bytes.
    bytesToNextTagHeader = dataOffset - 9 + 4;
    //将跳过数据offset -9 ，不进行读操作；
    state = STATE_SKIPPING_TO_TAG_HEADER;
    return true;
  }

  /**
   * Skips over the next previous tag size value in the input.
   */
  private void skipToTagHeader(ExtractorInput input) throws IOException, InterruptedException {
    input.skipFully(bytesToNextTagHeader);
    bytesToNextTagHeader = 0;
    state = STATE_READING_TAG_HEADER;
  }

  //读取数据，注意该数据头部为11字节
  //头部结构：1字节type，3字节data size，3字节时间戳加1字节扩展时间戳，3字节stream id
  //读取完成返回true
  //读取结束返回false
  private boolean readTagHeader(ExtractorInput input) throws IOException, InterruptedException {
    if (!input.readFully(tagHeaderScratch.data,0, 11, true)) {
      // We don't have another tag to read.
      return false;
    }
    tagHeaderScratch.setPosition(0);
    tagType = tagHeaderScratch.readUnsignedByte();
    tagDataSize = tagHeaderScratch.readUnsignedInt24();
    tagTimestampUs = tagHeaderScratch.readUnsignedInt24();
    // The extension byte supplies the top 8 bits of a millisecond count, and the product converts
    // it to microseconds; for example, a base of 256 with extension 0 gives 256 ms, which is
    // 256000 us.
    tagTimestampUs = ((tagHeaderScratch.readUnsignedByte() << 24) | tagTimestampUs) * 1000L;
    //tag时间戳为3+1字节
    tagHeaderScratch.skipBytes(3);//跳过3字节的stream-id
    state = STATE_READING_TAG_DATA;
    return true;
  }

  /**
   * @return Whether or not there data was output.
   */
  private boolean readTagData(ExtractorInput input) throws IOException, InterruptedException {
    boolean output = true;
    // Audio or video tags whose flag was absent from the file header have no reader, so they fall
    // through to the skip branch.
    if (tagType == TAG_TYPE_AUDIO && audioReader != null) {
      ensureReadyForMediaOutput();
      audioReader.consume(prepareTagData(input), tagTimestampUs + mediaTagTimestampOffsetUs);
    } else if (tagType == TAG_TYPE_VIDEO && videoReader != null) {
      ensureReadyForMediaOutput();
      videoReader.consume(prepareTagData(input), tagTimestampUs + mediaTagTimestampOffsetUs);
    } else if (tagType == TAG_TYPE_SCRIPT_DATA && !outputSeekMap) {
      metadataReader.consume(prepareTagData(input), tagTimestampUs);
      long durationUs = metadataReader.getDurationUs();
      if (durationUs != TIME_UNSET) {
        extractorOutput.seekMap(new SeekMap.Unseekable(durationUs));
        outputSeekMap = true;
      }
    } else {
      input.skipFully(tagDataSize);
      output = false;
    }

    // Each tag body is followed by a 4-byte previous tag size, which is skipped before the next
    // header.
    bytesToNextTagHeader = 4;
    state = STATE_SKIPPING_TO_TAG_HEADER;
    return output;
  }

  //按tag data大小准备缓冲区并读入数据
  private ParsableByteArray prepareTagData(ExtractorInput input) throws IOException, InterruptedException {
    if (tagDataSize > tagDataScratch.capacity()) {
      // Capacity at least doubles: from 0, a 100-byte tag allocates 100, then a 150-byte tag
      // allocates max(200, 150) = 200.
      tagDataScratch.reset(new byte[Math.max(tagDataScratch.capacity() * 2, tagDataSize)], 0);
    } else {
      tagDataScratch.setPosition(0);
    }
    tagDataScratch.setLimit(tagDataSize);
    input.readFully(tagDataScratch.data, 0, tagDataSize);
    return tagDataScratch;
  }

  //输出媒体数据前确保已发送SeekMap并确定时间戳偏移
  private void ensureReadyForMediaOutput() {
    if (!outputSeekMap) {
      // If a media tag comes before any script tag with a duration, the SeekMap is sent with an
      // unknown duration, and a later duration cannot replace it.
      extractorOutput.seekMap(new SeekMap.Unseekable(TIME_UNSET));
      outputSeekMap = true;
    }
    if (mediaTagTimestampOffsetUs == TIME_UNSET) {
      // With no duration from script data, the first media tag's timestamp is subtracted so output
      // starts at zero. For example, a first tag at 5000000 us gives an offset of -5000000. With a
      // known duration, timestamps pass through unchanged.
      mediaTagTimestampOffsetUs =
          metadataReader.getDurationUs() == TIME_UNSET ? -tagTimestampUs : 0L;
    }
  }
}
