/*
 * Builds and drives the dialog list screen. onCreateView inflates the layout and wires the
 * recycler, adapter, empty-state views, popup helper and a time-change receiver. After that,
 * updateList turns presenter data into a numbered state in StateList, and renderState shows the
 * single matching view. In the list state a load-more check is posted to the handler. User events
 * come back through the adapter, scroll listeners and empty views as calls on the optional
 * DialogsListVcCallback. onCreateView must run before the other methods because it sets most
 * fields; onStart and onStop attach and detach the scroll listeners, and onDestroy clears posted
 * tasks, dismisses the popup and unregisters the receiver.
 */
package com.vk.im.ui.components.dialogs_list.vc_impl;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import com.vk.im.engine.models.dialogs.Dialog;
import com.vk.im.engine.models.dialogs.DialogsFilter;
import com.vk.im.engine.models.typing.MsgComposing;
import com.vk.im.ui.R;
import com.vk.im.ui.components.BaseViewController;
import com.vk.im.ui.components.common.DialogAction;
import com.vk.im.ui.components.common.DialogsFilterChangeSource;
import com.vk.im.ui.components.common.NotifyIdUtils;
import com.vk.im.ui.components.dialogs_list.vc_models.DialogsListInfo;
import com.vk.im.ui.components.dialogs_list.vc_models.ScrollParams;
import com.vk.im.ui.utils.IntentUtils;
import com.vk.im.ui.utils.recycler.GrowingRecycledViewPool;
import com.vk.im.ui.utils.recycler.OnThresholdSumScrollListener;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Вью компонента списка диалогов
 */
public class DialogsListVc extends BaseViewController
{

    private RecyclerView recyclerView;
    private LinearLayoutManager layoutManager;
    private Adapter adapter;
    private RecyclerListener recyclerListener;
    private TimeChangeReceiver timeChangeReceiver;

    private EmptyMainVc emptyMainVc;
    private EmptyUnreadVc emptyUnreadVc;
    private EmptyRequestsVc emptyRequestsVc;
    /**
     * Created by the field initializer so it exists before onCreateView hands it to the main and
     * unread empty views.
     */
    private final EmptyViewListener emptyListener = new EmptyViewListener(this);

    private View progressView;
    private ThresholdScrollListener scrollListener;
    /**
     * Optional; it stays null until setCallback, and every notification path checks it before
     * calling.
     */
    private DialogsListVcCallback callback = null;
    private Context context;
    /**
     * Created in onCreateView; it carries the deferred load-more checks, and all of them are
     * removed in onDestroy.
     */
    private Handler handler;
    /**
     * Null until onCreateView, so setCallback forwards the callback only once the helper exists.
     */
    private PopupHelper popupHelper = null;

    /**
     * Given to the adapter in the list state; its state number selects what renderState shows: 1
     * progress, 2 empty all, 3 empty unread, 4 empty requests, 5 the list.
     */
    private StateList stateList;
    private StateComposing stateComposing;

    /**
     * Сохраняем текущую позицию скроллинга
     *
     * @return сохранненые параметры {@link ScrollParams}, чтобы восстановить прокрутку позднее
     */
    public ScrollParams saveScrollParams()
    {
        ScrollParams scrollParams = new ScrollParams();
        // Both counts are checked because getChildAt(0) is read below; when either is zero, the
        // returned params keep whatever defaults ScrollParams has.
        if ( recyclerView.getChildCount() > 0 && adapter.getItemCount() > 0 )
        {
            int position = layoutManager.findFirstVisibleItemPosition();
            // The offset is the first child's top in recycler coordinates, with padding included;
            // scrollToPosition subtracts the padding back out.
            int offset = recyclerView.getChildAt(0).getTop();
            scrollParams.position = position;
            scrollParams.offsetY = offset;
        }
        return scrollParams;
    }

    /**
     * Восстанавливаем позицию скролла
     *
     * @param scrollParams сохраненные ранее данные
     */
    public void restoreScrollParams(ScrollParams scrollParams)
    {
        scrollToPosition(scrollParams.position, scrollParams.offsetY);
    }

    /**
     * Восстанавливаем позицию скролла
     *
     * @param position Позиция
     * @param offset Отступ от верхнего края
     */
    public void scrollToPosition(int position, int offset)
    {
        // Positions outside the current list, such as a saved position past the end of a shorter
        // new list, are ignored instead of being scrolled to.
        if ( adapter.getItemCount() > 0
                && position >= 0
                && position < layoutManager.getItemCount() )
        {
            // Example: with top padding 8 and a saved offset of 20, the offset becomes 12 past the
            // padded start, which puts the row back at the same on-screen top.
            layoutManager.scrollToPositionWithOffset(position, offset - recyclerView.getPaddingTop());
        }
    }

    /**
     * Отображение диалогов из переданного списка
     *
     * @param dataState данные о состоянии
     * @param listInfo диалоги для отображения
     */
    public void updateList(Object dataState, DialogsListInfo listInfo)
    {
        if ( listInfo.dialogs.isEmpty() )
        {
            // An empty list picks an empty-state number by filter; any filter not listed throws,
            // so a new filter value needs a case here.
            switch ( listInfo.filter )
            {
                case ALL:
                    stateList.state = 2;
                    break;
                case ONLY_UNREAD:
                    stateList.state = 3;
                    break;
                case ONLY_REQUESTS:
                    stateList.state = 4;
                    break;
                default:
                    throw new IllegalArgumentException("Unsupported filter: " + listInfo.filter);
            }
        }
        else
        {
            stateList.state = 5;
        }

        // The number is set before applyInfo, and renderState reads it afterwards, so the rendered
        // view matches this list.
        stateList.applyInfo(listInfo);
        renderState(dataState);
    }

    /**
     * Отображение данных состояний
     *
     * @param dataState данные состояния
     */
    private void renderState(Object dataState)
    {
        // Each branch hides every other view, so afterwards exactly one of the progress view, the
        // three empty views or the list is visible.
        if ( stateList.state == 1 )
        {
            showProgressState();
        }
        else if ( stateList.state == 2 )
        {
            showEmptyMainState();
        }
        else if ( stateList.state == 3 )
        {
            showEmptyUnreadState();
        }
        else if ( stateList.state == 4 )
        {
            showEmptyRequestsState();
        }
        else if ( stateList.state == 5 )
        {
            showDialogsList(dataState);
        }
        else
        {
            throw new IllegalStateException("Unknown StateList state: " + stateList.state);
        }
    }

    /**
     * Обновление списка
     *
     * @param dataState данные о состоянии
     */
    private void showDialogsList(Object dataState)
    {
        progressView.setVisibility(View.GONE);

        emptyMainVc.setShown(false);
        emptyUnreadVc.setShown(false);
        emptyRequestsVc.setShown(false);

        // The adapter receives the same StateList instance that applyInfo just filled.
        adapter.setStateList(stateList);

        postLoadMore(dataState);
    }

    /**
     * Постановка задачи на последующую проверку, необходимо ли запрашивать "ленивую" подгрузку
     * дополнительных диалогов
     *
     * @param dataState данные состояния
     */
    private void postLoadMore(final Object dataState)
    {
        // Posted instead of run inline, so the check runs on a later message-loop turn after this
        // call returns; onDestroy removes any check still pending.
        handler.post(new Runnable()
        {
            @Override
            public void run()
            {
                checkLoadMore(dataState);
            }
        });
    }

    /**
     * Проверка сколько диалогов до конца списка, при необходимости запрашиваем подгрузку
     *
     * @param dataState данные состояния
     */
    private void checkLoadMore(Object dataState)
    {
        final int firstCompletelyVisible = layoutManager.findFirstCompletelyVisibleItemPosition();
        final int lastCompletelyVisible = layoutManager.findLastCompletelyVisibleItemPosition();

        final int total = layoutManager.getItemCount();

        // -1 means no item is completely visible, so no decision is made and nothing is requested.
        if ( firstCompletelyVisible != -1 && lastCompletelyVisible != -1 )
        {
            notifyLoadMoreIfNeeded(dataState, firstCompletelyVisible, lastCompletelyVisible, total);
        }
    }

    /**
     * Доступ к {@link #notifyLoadMoreIfNeeded} для классов из других файлов
     */
    static void access$1100(DialogsListVc vc, Object dataState, int firstVisible, int lastVisible, int total)
    {
        vc.notifyLoadMoreIfNeeded(dataState, firstVisible, lastVisible, total);
    }

    /**
     * Уведомляем о необходимости подгрузить дополнительные диалоги
     * если до конца осталось не больше 15 диалогов
     *
     * @param dataState данные состояния
     * @param firstCompletelyVisible первый видимый элемент
     * @param lastCompletelyVisible последний видимый элемент
     * @param total общее количество диалогов в списке
     */
    private void notifyLoadMoreIfNeeded(Object dataState, int firstCompletelyVisible, int lastCompletelyVisible, int total)
    {
        final boolean notEmpty = total > 0;
        // Example: a total of 40 with the last visible at 26 leaves 14, so more is requested; a
        // last visible of 20 leaves 20, and nothing is sent. Nothing here prevents repeated
        // requests for the same dataState.
        final boolean nearEnd = total - lastCompletelyVisible <= 15;

        if ( notEmpty && nearEnd && callback != null )
            callback.onLoadMoreRequested(dataState);
    }

    /**
     * Отображение начального состояния с индикатором загрузки
     */
    private void showProgressState()
    {
        progressView.setVisibility(View.VISIBLE);

        emptyMainVc.setShown(false);
        emptyUnreadVc.setShown(false);
        emptyRequestsVc.setShown(false);

        // In every non-list state the adapter is given null in place of the StateList.
        adapter.setStateList((StateList) null);
    }

    /**
     *  Отображение информации для пустого основного экрана
     */
    private void showEmptyMainState()
    {
        progressView.setVisibility(View.GONE);

        emptyMainVc.setShown(true);
        // Only the main and unread empty views receive stateList.count; the requests view is shown
        // without one.
        emptyMainVc.setCount(stateList.count);

        emptyUnreadVc.setShown(false);
        emptyRequestsVc.setShown(false);

        adapter.setStateList((StateList) null);
    }

    /**
     *  Отображение информации для пустого экрана с непрочитанными
     */
    private void showEmptyUnreadState()
    {
        progressView.setVisibility(View.GONE);

        emptyMainVc.setShown(false);

        emptyUnreadVc.setShown(true);
        emptyUnreadVc.setCount(stateList.count);

        emptyRequestsVc.setShown(false);

        adapter.setStateList((StateList) null);
    }

    /**
     * Отображение информации для пустого экрана с новыми запросами диалогов
     */
    private void showEmptyRequestsState()
    {
        progressView.setVisibility(View.GONE);

        emptyMainVc.setShown(false);
        emptyUnreadVc.setShown(false);

        emptyRequestsVc.setShown(true);

        adapter.setStateList((StateList) null);
    }

    /**
     * Скролл в начало списка
     */
    public boolean scrollToTop()
    {
        // Returns false when the list is empty or the first item is already fully visible; true
        // means a scroll was started.
        if ( layoutManager.getItemCount() <= 0 )
            return false;

        // Any ongoing scroll is halted before the position is read and the new scroll starts.
        recyclerView.stopScroll();

        // -1 (no fully visible item) falls into the smooth branch. Example: position 30 animates
        // to the top, while position 120 jumps straight there.
        int position = layoutManager.findFirstCompletelyVisibleItemPosition();
        if ( position == 0 )
        {
            return false;
        }
        else if ( position < 50 )
        {
            layoutManager.smoothScrollToPosition(recyclerView, null, 0);
        }
        else
        {
            layoutManager.scrollToPosition(0);
        }

        return true;
    }

    @Override
    protected View onCreateView(LayoutInflater inflater, ViewGroup viewGroup)
    {
        // The context and handler are set first, because the popup helper, layout manager and
        // decorations below use the context.
        context = viewGroup.getContext();
        timeChangeReceiver = new TimeChangeReceiver();
        handler = new Handler();

        popupHelper = new PopupHelper(context);
        // Passes whatever callback was set before creation; later setCallback calls also reach the
        // helper.
        popupHelper.setCallback(callback);

        final View view = inflater.inflate(R.layout.vkim_dialogs_list, viewGroup, false);
        progressView = view.findViewById(R.id.progress_view);

        recyclerView = (RecyclerView) view.findViewById(R.id.dialogs_list);
        layoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        adapter = new Adapter();
        adapter.setStateList((StateList) null);
        adapter.setStateComposing((StateComposing) null);
        adapter.setCallback(new AdapterCallbackImpl(this));
        recyclerListener = new RecyclerListener(this);
        // The threshold is the platform's scaled touch slop for this context, in pixels.
        scrollListener = new ThresholdScrollListener(ViewConfiguration.get(context).getScaledTouchSlop());

        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setHasFixedSize(true);
        recyclerView.setRecycledViewPool(new GrowingRecycledViewPool());
        recyclerView.addItemDecoration(new ItemDecorationDivider(viewGroup.getContext()));
        recyclerView.setItemAnimator(null);
        recyclerView.setAdapter(adapter);

        emptyMainVc = new EmptyMainVc(R.id.dialogs_empty_all, view, emptyListener);
        emptyUnreadVc = new EmptyUnreadVc(R.id.dialogs_empty_unread, view, emptyListener);
        // The requests empty view gets no listener, unlike the other two.
        emptyRequestsVc = new EmptyRequestsVc(R.id.dialogs_empty_requests, view);

        // Both state holders must exist before the two calls below: showInitialProgress resets
        // stateList, and updateComposing hands stateComposing to the adapter.
        stateList = new StateList();
        stateComposing = new StateComposing();

        showInitialProgress();
        updateComposing(Collections.<Integer, List<MsgComposing>>emptyMap());

        // Registered here and unregistered in onDestroy; each matching broadcast re-renders the
        // current state.
        context.registerReceiver(timeChangeReceiver, IntentUtils.INSTANCE.timeChangeFilter());

        return view;
    }

    /**
     * Слушатель скроллинга
     */
    private class ThresholdScrollListener extends OnThresholdSumScrollListener
    {
        ThresholdScrollListener(int threshold)
        {
            super(threshold);
        }

        @Override
        public void onScrollUp(boolean first)
        {
            // Reports only when the base listener flags the event as first.
            if ( first && callback != null )
            {
                callback.onScrolledToTop();
            }
        }

        @Override
        public void onScrollDown(boolean first)
        {
            if ( first && callback != null )
            {
                callback.onScrolledToBottom();
            }
        }
    }

    private class TimeChangeReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Re-renders the current state; in the list state this also posts a load-more check
            // that carries this string as its data state.
            renderState("Time changed");
        }
    }

    public void showDialogMenu(Dialog dialog)
    {
        // The popup receives the profiles held in stateList at call time, from the last applyInfo.
        popupHelper.showDialogMenu(dialog, stateList.profiles);
    }

    public void showDialogMenuWithActions(Dialog dialog, List<DialogAction> actions)
    {
        popupHelper.showDialogMenuWithActions(dialog, stateList.profiles, actions);
    }

    public void hideDialogMenu(Dialog dialog)
    {
        popupHelper.hideDialogMenu(dialog, stateList.profiles);
    }

    public void updateDialogMenu(Dialog dialog)
    {
        popupHelper.updateDialogMenu(dialog, stateList.profiles);
    }

    public void updateComposing(Map<Integer, List<MsgComposing>> map)
    {
        // Replaces the typing data, then hands the same StateComposing instance to the adapter
        // again.
        stateComposing.setComposing(map);
        adapter.setStateComposing(stateComposing);
    }

    //
    // call backs
    //

    /**
     * Уведомление об изменении типа фильтра
     *
     * @param filter тип фильтра
     * @param source источник фильтра
     */
    void notifyFilterChanged(DialogsFilter filter, DialogsFilterChangeSource source)
    {
        if ( callback != null )
        {
            callback.onFilterChanged(filter, source);
        }
    }

    /**
     * Уведомление о клике на диалог из списка
     *
     * @param dialog диалог
     */
    void notifyDialogClick(Dialog dialog)
    {
        if ( callback != null )
        {
            // Forwards the profiles held in stateList at the moment of the click.
            callback.onDialogInfoClicked(dialog, stateList.profiles);
        }
    }

    /**
     * Уведомление о долгом клике на диалог из списка
     *
     * @param dialog диалог
     */
    void notifyDialogLongClick(Dialog dialog)
    {
        if ( callback != null )
        {
            callback.onDialogClicked(dialog);
        }
    }

    //
    // setups
    //

    public void setCallback(DialogsListVcCallback callback)
    {
        // Can be called before or after onCreateView; onCreateView passes the stored value to the
        // helper when it creates it.
        this.callback = callback;

        if ( popupHelper != null )
        {
            popupHelper.setCallback(callback);
        }
    }

    //
    // errors
    //

    public void handleError(Throwable error)
    {
        NotifyIdUtils.showError(error);
    }

    //
    // lifecycle
    //

    @Override
    protected void onStart()
    {
        super.onStart();

        // Listeners are added on start and removed on stop, so scroll events reach the callback
        // only between the two.
        recyclerView.addOnScrollListener(scrollListener);
        recyclerView.addOnScrollListener(recyclerListener);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        recyclerView.setItemAnimator(null);
        recyclerView.removeOnScrollListener(recyclerListener);
        recyclerView.removeOnScrollListener(scrollListener);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Drops pending load-more checks so none runs after destruction; the receiver is
        // unregistered once, matching its registration in onCreateView.
        handler.removeCallbacksAndMessages(null);
        dismissPopup();
        context.unregisterReceiver(timeChangeReceiver);
    }

    public void showInitialProgress()
    {
        // Resets the stored list state, then renders state 1, which shows the progress view, hides
        // the empty views and passes null to the adapter.
        stateList.reset();
        stateList.state = 1;
        renderState("Show progress");
    }

    public void dismissPopup()
    {
        popupHelper.dismiss();
    }

}
