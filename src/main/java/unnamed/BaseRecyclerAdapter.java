/*
 * Adapter positions run header (0 or 1 row, from getHeaderCount), then the data or empty-page
 * rows, then the footer as the last position, so every data index is shifted by the header count
 * in getItem, addItem and removeItemAt. The footer's LoadState lives in status: insertItems sets
 * it to Idle or Complete after each page, the scroll listener and the footer's retry set it to
 * Loading and call the load-more listener with currentPage + 1, and the caller answers through
 * insertItems or showErrorFooter. Row kinds are told apart by view type alone. Each create and
 * bind hook is a chain of overridable defaults ending in a no-op or an IllegalStateException.
 */
package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.onemenaapp.teflylife.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Paged RecyclerView adapter: an optional header row, the data rows (or an empty-page row), and a
 * load-more footer (LoadMoreAdapter's footer and LoadState). A page shorter than pageSize marks
 * the list complete; scrolling to the footer while it is idle, or tapping it after an error, asks
 * the load-more listener for the next page.
 * <p>
 * The hooks come in the several names the subclasses use; each default hands on to the next name,
 * so a subclass overrides whichever one it calls its own.
 */
public abstract class BaseRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Negative, so they cannot equal a layout resource id, which the content and footer rows use
     * as their view types; the two only need to differ from each other and from those ids.
     */
    private static final int TYPE_HEADER = -10001;
    private static final int TYPE_EMPTY_PAGE = -10002;

    private final int pageSize;
    private final ArrayList<T> items = new ArrayList<>();
    /**
     * Starts Complete, so the scroll listener asks for nothing until insertItems or showIdleFooter
     * has set Idle.
     */
    private LoadState status = LoadState.Complete;
    /**
     * The last page put in; load-more requests currentPage + 1, and clearItems sets it back to 0
     * so the next request is page 1.
     */
    private int currentPage = 0;
    private int dataStartPosition = 0;
    private RecyclerView attachedRecyclerView;
    private Function1<? super Integer, Unit> loadMoreListener;
    private Function1<? super T, Unit> itemClickListener;
    /**
     * Main-thread handler that moves the next-page request out of the scroll callback.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            // Only a downward scroll (dy > 0) with an Idle footer that is present and visible as
            // the last row triggers; Loading, Error, Complete and Hide all block it.
            if (dy > 0 && status == LoadState.Idle && isFooterShown() && isLastRowVisible(recyclerView)) {
                // Set at once and without a notify, so further onScrolled calls arriving before
                // the posted request runs see Loading and do not queue a second request.
                status = LoadState.Loading;
                // Posted because requestNextPage calls notifyItemChanged, which RecyclerView
                // rejects while it is computing a scroll or layout.
                handler.post(BaseRecyclerAdapter.this::requestNextPage);
            }
        }
    };

    public BaseRecyclerAdapter(int pageSize) {
        this.pageSize = pageSize;
    }

    public int getPageSize() {
        return pageSize;
    }

    public int pageSize() {
        return pageSize;
    }

    // ---- data ----

    public ArrayList<T> getItems() {
        // The live list, not a copy: changes made through it reach the screen only after one of
        // the notify methods.
        return items;
    }

    public ArrayList<T> getMutableItems() {
        return items;
    }

    public ArrayList<T> getList() {
        return items;
    }

    public ArrayList<T> getDataList() {
        return items;
    }

    public int size() {
        return items.size();
    }

    public int dataCount() {
        return items.size();
    }

    public int getDataStartPosition() {
        return dataStartPosition;
    }

    public void setDataStartPosition(int dataStartPosition) {
        this.dataStartPosition = dataStartPosition;
    }

    /** The data item at adapter position [position], or null for the header, footer or a gap. */
    public T getItem(int position) {
        int index = position - getHeaderCount();
        // Example: with a header, position 0 gives null and position 1 gives items[0]; the footer
        // position lies past the list and also gives null.
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }

    /**
     * Puts a loaded page in: page 1 (or less) replaces the list, a later page is appended. A page
     * shorter than pageSize marks the list complete; a full one leaves the footer ready for the
     * next page.
     */
    public void insertItems(int page, List<? extends T> data) {
        // Copied so later changes to the caller's list do not reach items; null counts as an empty
        // page, which marks the list complete whenever pageSize is above 0.
        List<T> list = data == null ? new ArrayList<>() : new ArrayList<>(data);
        if (page <= 1) {
            setData(page, list);
        } else {
            appendData(page, list);
        }
        setFooterType(page);
        // Example with pageSize 20: page 3 with 7 rows gives Complete and stops load-more; page 3
        // with 20 rows gives Idle, and the next scroll to the footer asks for page 4. With
        // pageSize 0 or less the list is never marked complete.
        if (list.size() < pageSize) {
            markComplete();
        } else {
            showIdleFooter();
        }
    }

    public void updateItems(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    public void addPage(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    public void addItems(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    public void addPageItems(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    public void setPageItems(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    public void replaceItems(int page, List<? extends T> data) {
        insertItems(page, data);
    }

    /** Replaces the list with a first page. */
    public void setData(int page, List<T> data) {
        // Cleared before adding so a reloaded first page replaces the rows instead of adding to
        // them; notifyDataSetChanged rebinds the header and footer too.
        items.clear();
        items.addAll(data);
        notifyDataSetChanged();
    }

    /** Appends a later page. */
    public void appendData(int page, List<T> data) {
        items.addAll(data);
        notifyDataSetChanged();
    }

    /** Records the page that is shown last; load-more asks for the one after it. */
    public void setFooterType(int page) {
        currentPage = page;
    }

    public void onPageLoaded(int page) {
        setFooterType(page);
    }

    public void addItem(int index, T item) {
        items.add(index, item);
        // The data index is shifted by the header row so the insert is announced at the right
        // adapter position.
        notifyItemInserted(index + getHeaderCount());
    }

    public void addItem(T item) {
        addItem(items.size(), item);
    }

    public void insertItem(int index, T item) {
        addItem(index, item);
    }

    /** Appends [data] to the list. */
    public void addItems(List<? extends T> data) {
        // Taken before addAll so it is the adapter position of the first new row: with a header
        // and 10 rows, 3 new rows are announced at positions 11 to 13.
        int start = getHeaderCount() + items.size();
        items.addAll(data);
        notifyItemRangeInserted(start, data.size());
    }

    /** The list's lock, for subclasses that change it from several threads. */
    public Object getLock() {
        return items;
    }

    public void removeItemAt(int index) {
        // An index outside the list is ignored instead of thrown.
        if (index < 0 || index >= items.size()) {
            return;
        }
        items.remove(index);
        notifyItemRemoved(index + getHeaderCount());
    }

    public boolean removeFirstMatching(Function1<? super T, Boolean> predicate) {
        for (int i = 0; i < items.size(); i++) {
            // Only the first match is removed; the loop returns at once, so the index shift caused
            // by the removal never matters.
            if (predicate.invoke(items.get(i))) {
                removeItemAt(i);
                return true;
            }
        }
        return false;
    }

    public T findFirst(Function1<? super T, Boolean> predicate) {
        for (T item : items) {
            if (predicate.invoke(item)) {
                return item;
            }
        }
        return null;
    }

    public void forEachItem(Function1<? super T, Unit> block) {
        // Iterates a snapshot so [block] may add or remove items without breaking the loop.
        for (T item : new ArrayList<>(items)) {
            block.invoke(item);
        }
    }

    public void clearItems() {
        items.clear();
        // Leaves the footer status as it is.
        currentPage = 0;
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void notifyDataChanged() {
        notifyDataSetChanged();
    }

    public void notifyChanged() {
        notifyDataSetChanged();
    }

    public void notifyPostChanged(int position) {
        // [position] is passed on as an adapter position, with no header shift, unlike addItem and
        // removeItemAt.
        notifyItemChanged(position);
    }

    public void notifySyncChanged(int position, Object payload) {
        notifyItemChanged(position, payload);
    }

    // ---- listeners ----

    /** [listener] gets the number of the page to load next. */
    public void setOnLoadMoreListener(Function1<? super Integer, Unit> listener) {
        // Read by requestNextPage; with none set the footer still goes to Loading but no page is
        // asked for.
        loadMoreListener = listener;
    }

    public void setOnLoadMore(Function1<? super Integer, Unit> listener) {
        setOnLoadMoreListener(listener);
    }

    public void setLoadMoreListener(Function1<? super Integer, Unit> listener) {
        setOnLoadMoreListener(listener);
    }

    public void setPageRequestListener(Function1<? super Integer, Unit> listener) {
        setOnLoadMoreListener(listener);
    }

    public void setOnItemClickListener(Function1<? super Integer, Unit> listener) {
        setOnLoadMoreListener(listener);
    }

    /** [listener] gets the tapped data item. */
    public void setItemClickListener(Function1<? super T, Unit> listener) {
        itemClickListener = listener;
    }

    public Function1<? super T, Unit> getItemClickListener() {
        return itemClickListener;
    }

    // ---- footer ----

    public LoadState getFooterStatus() {
        return status;
    }

    public void showIdleFooter() {
        setFooterStatus(LoadState.Idle);
    }

    public void showLoadingFooter() {
        setFooterStatus(LoadState.Loading);
    }

    public void showErrorFooter() {
        setFooterStatus(LoadState.Error);
    }

    public void showLoadError() {
        showErrorFooter();
    }

    public void markComplete() {
        setFooterStatus(LoadState.Complete);
    }

    public void setNoMore() {
        markComplete();
    }

    public void setHasMore() {
        showIdleFooter();
    }

    public void hideFooter() {
        setFooterStatus(LoadState.Hide);
    }

    private void setFooterStatus(LoadState state) {
        status = state;
        // The footer, when present, is always the last adapter position, so only that row is
        // rebound.
        if (isFooterShown()) {
            notifyItemChanged(getItemCount() - 1);
        }
    }

    private void requestNextPage() {
        // Also reached from the footer's retry action, where status may still be Error; the footer
        // is rebound as Loading before the listener runs.
        setFooterStatus(LoadState.Loading);
        if (loadMoreListener != null) {
            loadMoreListener.invoke(currentPage + 1);
        }
    }

    private boolean isLastRowVisible(RecyclerView recyclerView) {
        RecyclerView.LayoutManager lm = recyclerView.getLayoutManager();
        // Stays -1 for any other layout manager, so scrolling triggers load-more only with linear,
        // grid or staggered layouts.
        int last = -1;
        if (lm instanceof LinearLayoutManager) {
            last = ((LinearLayoutManager) lm).findLastVisibleItemPosition();
        } else if (lm instanceof StaggeredGridLayoutManager) {
            // A staggered grid reports one last position per span; the largest counts.
            for (int p : ((StaggeredGridLayoutManager) lm).findLastVisibleItemPositions(null)) {
                last = Math.max(last, p);
            }
        }
        // True once the footer, at getItemCount() - 1, has come into view.
        return last >= getItemCount() - 1;
    }

    // ---- rows ----

    public boolean hasHeader() {
        // All three hooks default to false, so there is no header unless a subclass turns one on
        // and also overrides a header-creating hook.
        return hasItems() || isFullSpan() || isStickyHeader();
    }

    public boolean hasItems() {
        return false;
    }

    public boolean isFullSpan() {
        return false;
    }

    public boolean isStickyHeader() {
        return false;
    }

    public int getHeaderCount() {
        return hasHeader() ? 1 : 0;
    }

    public boolean isLoadMoreEnabled() {
        return true;
    }

    public boolean hasLoadMore() {
        return true;
    }

    public boolean hasMoreItems() {
        return true;
    }

    private boolean isFooterShown() {
        // All three default to true, so the footer row is present unless a subclass turns it off;
        // hideFooter only changes status and does not remove the row.
        return isLoadMoreEnabled() && hasLoadMore() && hasMoreItems();
    }

    public boolean hasEmptyPage() {
        return false;
    }

    private boolean isEmptyPageShown() {
        // The empty page replaces the data rows only when the subclass allows it and the list is
        // empty.
        return hasEmptyPage() && items.isEmpty();
    }

    public int getEmptyLayoutResId(int type) {
        return R.layout.layout_loading;
    }

    public int getLoadingLayoutId() {
        return R.layout.layout_loading;
    }

    @Override
    public int getItemCount() {
        // Example: header, 5 items and footer give 1 + 5 + 1 = 7; header, no items and an empty
        // page give 1 + 1 + 1 = 3.
        return getHeaderCount() + (isEmptyPageShown() ? 1 : items.size()) + (isFooterShown() ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Checked in this order: header, footer as the last position, empty page, then the
        // subclass's content type. Content types must differ from the loading layout id, since
        // onCreateViewHolder treats that id as the footer.
        int header = getHeaderCount();
        if (position < header) {
            return TYPE_HEADER;
        }
        if (isFooterShown() && position == getItemCount() - 1) {
            // The footer's view type is the loading layout id, which onCreateViewHolder also
            // inflates when no footer holder is supplied.
            return getLoadingLayoutId();
        }
        if (isEmptyPageShown()) {
            return TYPE_EMPTY_PAGE;
        }
        return getContentViewType(position);
    }

    public int getContentViewType(int position) {
        return getItemLayout(position);
    }

    public int getItemLayout(int position) {
        return getLayoutResId(position);
    }

    public int getLayoutResId(int position) {
        // Defaults to 0 for every row, so a subclass with several row kinds overrides one of the
        // hooks above.
        return 0;
    }

    public int getItemLayoutId(int viewType) {
        return viewType;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        if (viewType == TYPE_HEADER) {
            holder = onCreateHeaderViewHolder(parent);
            fullSpan(holder.itemView);
        } else if (viewType == TYPE_EMPTY_PAGE) {
            holder = onCreateItemViewHolder(parent, getEmptyLayoutResId(0));
        } else if (isFooterShown() && viewType == getLoadingLayoutId()) {
            holder = onCreateFooterViewHolder(parent);
            // With no footer hook overridden, the loading layout is inflated and wrapped in a
            // LoadMoreAdapter.FooterViewHolder, which onBindViewHolder needs in order to show the
            // status.
            if (holder == null) {
                View view = LayoutInflater.from(parent.getContext()).inflate(getLoadingLayoutId(), parent, false);
                holder = createLoadingViewHolder(view);
            }
            fullSpan(holder.itemView);
        } else {
            holder = onCreateItemViewHolder(parent, viewType);
        }
        return holder;
    }

    private void fullSpan(View view) {
        // In a staggered grid the header and footer span every column; the new layout params
        // replace any the view had. This applies only once the adapter is attached, since
        // attachedRecyclerView is set in onAttachedToRecyclerView.
        if (attachedRecyclerView != null && attachedRecyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager.LayoutParams params = new StaggeredGridLayoutManager.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            params.setFullSpan(true);
            view.setLayoutParams(params);
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int viewType = getItemViewType(position);
        if (viewType == TYPE_HEADER) {
            bindHeader(holder);
        } else if (isFooterShown() && position == getItemCount() - 1) {
            // A custom footer holder that is not a FooterViewHolder is left unbound here.
            if (holder instanceof LoadMoreAdapter.FooterViewHolder) {
                ((LoadMoreAdapter.FooterViewHolder) holder).showStatus(status, () -> {
                    requestNextPage();
                    return Unit.INSTANCE;
                });
            }
        } else if (viewType != TYPE_EMPTY_PAGE) {
            T item = getItem(position);
            // A null item, at a position past the list, gets no click listener.
            if (itemClickListener != null && item != null) {
                holder.itemView.setOnClickListener(v -> itemClickListener.invoke(item));
            }
            // Unchecked cast: every row other than header and footer is taken to come from
            // onCreateItemViewHolder and so to be a VH.
            onBindItemViewHolder((VH) holder, item, position);
        }
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        attachedRecyclerView = recyclerView;
        // Registered on each attached RecyclerView and removed on detach, so a detached list stops
        // asking for pages.
        recyclerView.addOnScrollListener(scrollListener);
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        recyclerView.removeOnScrollListener(scrollListener);
        attachedRecyclerView = null;
    }

    public RecyclerView getAttachedRecyclerView() {
        return attachedRecyclerView;
    }

    public RecyclerView getRecyclerView() {
        return attachedRecyclerView;
    }

    // ---- item rows: create ----

    public VH onCreateItemViewHolder(ViewGroup parent, int viewType) {
        return createItemViewHolder(parent, viewType);
    }

    public VH createItemViewHolder(ViewGroup parent, int viewType) {
        return createItemHolder(parent, viewType);
    }

    public VH createItemHolder(ViewGroup parent, int viewType) {
        // End of the create chain: a subclass must override one of the three item-creating hooks,
        // or the first data or empty-page row throws.
        throw new IllegalStateException(getClass().getName() + " creates no item row");
    }

    // ---- item rows: bind ----

    public void onBindItemViewHolder(VH holder, T item, int position) {
        onBindViewHolder(holder, item, position);
    }

    public void onBindViewHolder(VH holder, T item, int position) {
        bindItem(holder, item, position);
    }

    public void bindItem(VH holder, T item, int position) {
        bindPost(holder, item, position);
    }

    public void bindPost(VH holder, T item, int position) {
        bindArticle(holder, item, position);
    }

    public void bindArticle(VH holder, T item, int position) {
        // Null items stop here, so the last hook only ever sees real data.
        if (item != null) {
            bindCommentViewHolder(holder, item, position);
        }
    }

    public void bindCommentViewHolder(VH holder, T item, int position) {
    }

    // ---- header row ----

    public RecyclerView.ViewHolder onCreateHeaderViewHolder(ViewGroup parent) {
        return onCreateHeadViewHolder(parent);
    }

    public RecyclerView.ViewHolder onCreateHeadViewHolder(ViewGroup parent) {
        return createBannerViewHolder(parent);
    }

    public RecyclerView.ViewHolder createBannerViewHolder(ViewGroup parent) {
        return createViewHolder(parent);
    }

    public RecyclerView.ViewHolder createViewHolder(ViewGroup parent) {
        return onCreateViewHolder(parent);
    }

    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent) {
        return createPostViewHolder(parent);
    }

    public RecyclerView.ViewHolder createPostViewHolder(ViewGroup parent) {
        // End of the header chain, reached only when hasHeader() is true and no header-creating
        // hook is overridden.
        throw new IllegalStateException(getClass().getName() + " creates no header row");
    }

    public void bindHeader(RecyclerView.ViewHolder holder) {
        onBindHeader(holder);
    }

    public void onBindHeader(RecyclerView.ViewHolder holder) {
        updateHeaderView(holder);
    }

    public void updateHeaderView(RecyclerView.ViewHolder holder) {
        bindViewHolder(holder);
    }

    public void bindViewHolder(RecyclerView.ViewHolder holder) {
        onBindViewHolder(holder);
    }

    public void onBindViewHolder(RecyclerView.ViewHolder holder) {
    }

    // ---- footer row ----

    public RecyclerView.ViewHolder onCreateFooterViewHolder(ViewGroup parent) {
        return createFooterViewHolder(parent);
    }

    public RecyclerView.ViewHolder createFooterViewHolder(ViewGroup parent) {
        // Null selects the default loading footer built in onCreateViewHolder.
        return null;
    }

    public RecyclerView.ViewHolder createLoadingViewHolder(View loadingView) {
        return new LoadMoreAdapter.FooterViewHolder(loadingView);
    }

    /** A row with nothing to bind, such as the empty page. */
    public static class EmptyViewHolder extends RecyclerView.ViewHolder {
        public EmptyViewHolder(View itemView) {
            super(itemView);
        }
    }
}
