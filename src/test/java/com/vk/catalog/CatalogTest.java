package com.vk.catalog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import com.vk.catalog.core.CatalogContract;
import com.vk.catalog.core.events.CatalogEvents;
import com.vk.catalog.core.model.Block;
import com.vk.catalog.core.model.Section;
import com.vk.catalog.core.presenter.CatalogLoadSectionPresenter;
import com.vk.catalog.core.presenter.CatalogPresenter;
import com.vk.catalog.core.presenter.CatalogPresenterReceiverClosure;
import io.reactivex.subjects.PublishSubject;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A catalog section loaded later takes over the screen; a failed load is tried again when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class CatalogTest {

    /** A presenter that writes down what it is told. */
    static class Recorder implements CatalogContract.CatalogListPresenter {
        /**
         * The list holds views, events and call names in the order they arrived, so one equality
         * check tests both what was called and in which order.
         */
        final List<Object> calls = new ArrayList<>();
        /**
         * The loader never asks for the section here, so null is enough.
         */
        public Section<? extends Block> getSection() { return null; }
        public void setView(CatalogContract.CatalogListView v) { calls.add(v); }
        public void onEvent(CatalogEvents<?> event) { calls.add(event); }
        public void onRefresh() { calls.add("refresh"); }
        public void onLoadMore() { calls.add("more"); }
        public void onStart() { calls.add("start"); }
        public void onResume() { calls.add("resume"); }
        public void onPause() { calls.add("pause"); }
        public void onStop() { calls.add("stop"); }
        public void destroy() { calls.add("destroy"); }
        /**
         * This always answers true, which tells the delegate's answer apart from the loader's own
         * false before a section arrives.
         */
        public boolean hasMore() { return true; }
    }

    /**
     * The view does nothing; the test only checks that this same object is handed on to the
     * section.
     */
    static final CatalogContract.CatalogListView VIEW = new CatalogContract.CatalogListView() {
        public void release() { }
        public void onToolbarClick() { }
        public void setSection(Section<? extends Block> section) { }
    };

    @Test
    public void sectionLoadedLaterGetsTheViewThenStarts() {
        PublishSubject<CatalogContract.CatalogListPresenter> request = PublishSubject.create();
        CatalogLoadSectionPresenter presenter = new CatalogLoadSectionPresenter(request);
        presenter.setView(VIEW);
        // This refresh comes before any section exists, so it reaches nothing, and hasMore stays
        // false.
        presenter.onRefresh();
        assertFalse(presenter.hasMore());

        Recorder section = new Recorder();
        request.onNext(section);
        presenter.onRefresh();
        assertTrue(presenter.hasMore());
        // A section that arrives late gets the view set earlier and is then started. Only the
        // second refresh reaches it, because the first is not replayed.
        assertEquals(List.of(VIEW, "start", "refresh"), section.calls);

        presenter.destroy();
        // After destroy, a new emission no longer replaces the delegate, so the destroyed section
        // stays in place.
        request.onNext(new Recorder());
        assertSame(section, presenter.getDelegate());
        // The last call the section received is destroy.
        assertEquals("destroy", section.calls.get(section.calls.size() - 1));
    }

    @Test
    public void failedLoadIsRetriedWhenConnectivityReturns() {
        // The values live in one-element arrays so the anonymous presenter can change them.
        int[] retries = {0};
        boolean[] failed = {true};
        CatalogPresenter presenter = new CatalogPresenter() {
            public boolean hasLoadError() { return failed[0]; }
            public void retry() { retries[0]++; }
        };
        CatalogPresenterReceiverClosure receiver = new CatalogPresenterReceiverClosure(presenter);
        // The lost intent carries EXTRA_NO_CONNECTIVITY; the back intent lacks it, which marks the
        // network as returned.
        Intent lost = new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true);
        Intent back = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);

        receiver.onReceive(RuntimeEnvironment.getApplication(), lost);
        // A lost network never triggers a retry.
        assertEquals(0, retries[0]);
        receiver.onReceive(RuntimeEnvironment.getApplication(), back);
        assertEquals(1, retries[0]);
        failed[0] = false;
        receiver.onReceive(RuntimeEnvironment.getApplication(), back);
        // Once the load error clears, a returning network no longer triggers a retry, so the count
        // stays at 1.
        assertEquals(1, retries[0]);
    }
}
