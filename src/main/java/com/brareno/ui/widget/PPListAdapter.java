/*
 * An ArrayAdapter base for paged lists that adds one extra "more" row after the real items while a
 * next-page parameter is held. Subclasses draw real rows in getItemView. Clicking the more row
 * passes the stored PagingParam to an OnMoreListener. A MoreApiCallback then updates the loading
 * indicator, the loading flag, the new items and the next paging parameter in that order. An
 * optional observer hides the ListView and its registered views when the adapter is empty, and
 * resizes the list to its children after each change.
 */
package com.brareno.ui.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brareno.core.ApiCallbackAdapter;
import com.brareno.core.internal.util.Util;
import com.brareno.core.model.PagingList;
import com.brareno.core.model.PagingParam;
import com.brareno.ui.R;
import com.brareno.ui.internal.Utility;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class PPListAdapter<T> extends ArrayAdapter<T> {

    /**
     * Inflated on the first request for the more row, or supplied through setViewMore; it is null
     * until then.
     */
    private View viewMore;
    // 더 가져올 결과가 있는지
    private AtomicBoolean haveMore = new AtomicBoolean(false);
    // ViewMore.onClick() 이벤트 발생시 실행할 Action
    OnMoreListener onMoreListener = null;
    // 목록이 empty가 아닌 경우에만 수평선이 들어갈 영역은 당해 View의 visibility를 설정한다.
    List<View> emptyGoneViews = Util.newList();
    /**
     * Parameter for the next page request; null means no more pages. setPagingParam keeps it in
     * step with haveMore.
     */
    private PagingParam nextPaging = null;
    // 현재 로딩중입니다. 상태인지 여부
    AtomicBoolean isLoadingMore = new AtomicBoolean(false);

    final LayoutInflater layoutInflater;

    public PPListAdapter(Context context, int resource) {
        // Starts with an empty ArrayList so add and remove work on the backing list.
        super(context, resource, new ArrayList<T>());
        layoutInflater = LayoutInflater.from(context);
    }

    public void setOnMoreListener(OnMoreListener onMoreListener) {
        this.onMoreListener = onMoreListener;
    }

    @Override
    public int getCount() {
        // Adds one row for the more cell when more pages exist, e.g. 20 items with more pages
        // gives 21.
        return super.getCount() + (haveMore.get() ? 1 : 0);
    }

    /**
     * Real item count, not counting the more row.
     */
    public int getItemCount() {
        return super.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // The more row sits at index equal to the item count; IGNORE_ITEM_VIEW_TYPE keeps the list
        // from recycling it as an item row.
        if (position == super.getCount())
            return IGNORE_ITEM_VIEW_TYPE;
        return super.getItemViewType(position);
    }

    @Override
    public int getViewTypeCount() {
        return super.getViewTypeCount() + 1;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // View More cell
        if (position == super.getCount() && haveMore.get()) {
            // 1이상일 경우만 노출 하기 위해 viewMore는 여기서 inflate
            if (viewMore == null)
                initViewMore(parent);
            return viewMore;
        }

        // View Other cell
        return getItemView(position, (viewMore == convertView) ? null : convertView, parent);
    }

    private void initViewMore(ViewGroup parent) {
        viewMore = layoutInflater.inflate(R.layout.pp_row_more, parent, false);
        viewMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getAndSet both checks and sets the loading flag, so repeated clicks start only
                // one request until MoreApiCallback clears the flag in onSuccess or onError.
                if (onMoreListener == null || isLoadingMore.getAndSet(true) || nextPaging == null)
                    return;
                onMoreListener.onMore(nextPaging);
            }
        });
    }

    abstract View getItemView(int position, View convertView, ViewGroup parent);

    public boolean isRowHasSameHeight() {
        return true;
    }

    /**
     * Turns off auto-notify, so callers must call notifyDataSetChanged themselves. isEmpty uses
     * getCount, so a lone more row counts as content. On each change the list and the empty-gone
     * views become GONE when empty and VISIBLE otherwise, and a non-empty list is resized.
     */
    public void setListViewHeightAutoChange(final ListView listView) {
        setNotifyOnChange(false);
        registerDataSetObserver(new DataSetObserver() {
            @Override
            public void onChanged() {
                int visib = (isEmpty()) ? View.GONE : View.VISIBLE;
                listView.setVisibility(visib);

                for (View v : emptyGoneViews) {
                    v.setVisibility(visib);
                }

                if (!isEmpty())
                    Utility.setListViewHeightBasedOnChildren(listView, isRowHasSameHeight());
            }
        });
    }

    public void addEmptyGoneView(View v) {
        emptyGoneViews.add(v);
    }

    public View getViewMore() {
        return viewMore;
    }

    public void setViewMore(View viewMore) {
        this.viewMore = viewMore;
    }

    /**
     * A start past 1000 is treated as having no more pages: start 1020 clears nextPaging and drops
     * the more row, the same as passing null.
     */
    public void setPagingParam(PagingParam param) {
        if (param != null) {
            if (1000 < param.start)
                param = null;
        }

        nextPaging = param;
        haveMore.set(param != null);
    }

    /**
     * Swaps the more row's label for its loading indicator; does nothing before the more row
     * exists.
     */
    public void showMoreLoading() {
        if (getViewMore() == null)
            return;
        getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.GONE);
        getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.VISIBLE);
    }

    public void stopMoreLoading() {
        if (getViewMore() == null)
            return;

        getViewMore().findViewById(R.id.pp_row_more_tv).setVisibility(View.VISIBLE);
        getViewMore().findViewById(R.id.pp_row_more_loading).setVisibility(View.GONE);
    }

    @Override
    public void remove(T object) {
        super.remove(object);

        // nextParam start, size로 삭제 후 리스트를 다시 호출. 현재 리스트 개수 보다 작은 갯수만 가져옴.
        if (nextPaging != null) {
            // Removing an item moves the next start back by one so the following request does not
            // skip an item, e.g. start 40 becomes 39.
            nextPaging = new PagingParam(nextPaging.start - 1, nextPaging.size);
            // nextPaging is non-null here, so haveMore is true and a count of 1 means only the
            // more row is left; the next page is requested at once to refill the list.
            if (this.getCount() == 1 && onMoreListener != null) {
                onMoreListener.onMore(nextPaging);
            }
        }
    }

    /**
     * Callback for a next-page request: it shows loading before the call, and on error clears the
     * loading flag and restores the label.
     */
    public abstract class MoreApiCallback<Result> extends ApiCallbackAdapter<PagingList<Result>> {
        @Override
        public void onPrepare() {
            showMoreLoading();
        }

        @Override
        public void onError(Throwable e) {
            isLoadingMore.set(false);
            stopMoreLoading();
        }

        @Override
        public void onSuccess(PagingList<Result> page) {
            isLoadingMore.set(false);
            // Notification stays off while items and paging change, so the list refreshes once at
            // the end with the new count and more row state.
            setNotifyOnChange(false);

            addItem(page.getList());

            PPListAdapter.this.setPagingParam(page.nextPageParam());
            stopMoreLoading();
            PPListAdapter.this.notifyDataSetChanged();
        }

        /**
         * Subclass hook that puts the page's results into this adapter.
         */
        public abstract void addItem(List<Result> list);
    }
}
