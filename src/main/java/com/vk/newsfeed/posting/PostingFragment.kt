/*
 * Hosts the post composer screen and wires its parts together. onCreate builds the
 * PostingPresenter with a new PostingInteractor, then creates the header, text, poster,
 * attachments, settings and bottom-panel views, pairs each with its sub-presenter and registers
 * both with the main presenter. View lifecycle calls fan out to every component kept in
 * postingViews. The presenter gets the fragment arguments in onViewCreated, after the components
 * have their views. The mention picker replaces a layout placeholder and is offset by bar heights,
 * and inside a tablet dialog activity the window height follows orientation.
 */
package com.vk.newsfeed.posting

import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.vk.api.base.ApiUtils
import com.vk.api.sdk.exceptions.VKApiExecutionException
import com.vk.core.dialogs.alert.VkAlertDialog
import com.vk.core.extensions.ActivityExt
import com.vk.core.extensions.RxExt2
import com.vk.core.fragments.BaseMvpFragment
import com.vk.core.util.ContextExt
import com.vk.core.util.Screen
import com.vk.core.util.ToastUtils
import com.vk.mentions.MentionSelectInterfaces1
import com.vk.mentions.MentionSelectViewController
import com.vk.navigation.markers.FragmentWhiteStatusBar
import com.vk.navigation.markers.FragmentWithoutBottomMenuBar
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.attachments.AttachmentsPostingViewController
import com.vk.newsfeed.posting.viewpresenter.bottom.BottomPanelPostingControllerImpl
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.header.HeaderPostingView
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.poster.PosterPostingView
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.settings.SettingsPostingView
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingPresenter
import com.vk.newsfeed.posting.viewpresenter.text.TextPostingView
import com.dalsaza.lite.R
import com.dalsaza.lite.TabletDialogActivity
import com.dalsaza.lite.VKActivity
import com.dalsaza.lite.auth.VKAccountManager
import io.reactivex.Observable
import io.reactivex.disposables.Disposable

class PostingFragment : BaseMvpFragment<PostingPresenter>(), FragmentWhiteStatusBar, FragmentWithoutBottomMenuBar, PostingContracts.PostingView {

    /**
     * Assigned at the end of onCreate and read in onCreateView, so onCreate must run first or the
     * lateinit access throws.
     */
    private lateinit var mentionViewController: MentionSelectInterfaces1
    /**
     * True only when hosted by TabletDialogActivity, set in onViewCreated; this differs from
     * Screen.isTablet, which looks at the device.
     */
    private var isTablet: Boolean = false

    /**
     * Every view component in creation order, which is also the order lifecycle calls reach them;
     * initialized in onCreate, so onDestroyView needs onCreate to have run.
     */
    private lateinit var postingViews: ArrayList<PostingContracts1.PostingViewComponent<*>>
    /**
     * Set once in onCreate; most callers dereference it with !!, so any use before onCreate
     * throws.
     */
    private var presenter: PostingPresenter? = null

    /**
     * Lazy because activity exists only once attached; activity!! throws if first shown while
     * detached, and each show() makes a new dialog from the cached builder.
     */
    private val exitNewPostAlertDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity!!)
                .setTitle(R.string.publishing)
                .setMessage(R.string.exit_new_post)
                .setPositiveButton(R.string.ok, exitListener)
                .setNegativeButton(R.string.cancel, null)
    }
    /**
     * Shares exitListener with the new-post dialog; only the message and positive label differ.
     */
    private val exitEditPostAlertDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity!!)
                .setTitle(R.string.publishing)
                .setMessage(R.string.exit_edit_post)
                .setPositiveButton(R.string.save, exitListener)
                .setNegativeButton(R.string.cancel, null)
    }
    /**
     * Both buttons have no listener, so either one only dismisses the dialog.
     */
    private val publishWithoutChangesDialogBuilder: AlertDialog.Builder by lazy {
        VkAlertDialog.Builder(activity!!)
                .setTitle(R.string.publishing)
                .setMessage(R.string.publish_without_changes)
                .setPositiveButton(R.string.ok, null)
                .setNegativeButton(R.string.cancel, null)
    }
    /**
     * Finishes the whole host activity, not just this fragment; with no activity attached a click
     * does nothing.
     */
    private val exitListener: DialogInterface.OnClickListener by lazy {
        DialogInterface.OnClickListener { _, _ -> activity?.finish() }
    }

    override fun onDestroyView() {
        // Components tear down before the base class, and navigation is re-enabled to undo the
        // disable in onViewCreated.
        postingViews.forEach { v -> v.onDestroyView() }
        (activity as? VKActivity)?.setNavigationEnabled(true)
        super.onDestroyView()
    }

    override fun onResume() {
        super.onResume()

        val a = activity
        // Applied on every resume, only on Android M (API 23) or later and only on non-tablet
        // screens.
        if (a != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Screen.isTablet(a))
            ActivityExt.setStatusBarColor(a, statusBarColor)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Runs after the base teardown; onCreate calls PostingInteractor.create() again for the
        // next instance.
        PostingInteractor.reset()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {

        // attachToRoot is false because the framework attaches the returned view itself.
        val root = inflater.inflate(R.layout.vkeditor_compose, container, false) as ViewGroup
        val placeholderView = root.findViewById<View>(R.id.mention_select_list_holder)
        val mentionsView = mentionViewController.createView(root)
        val tabPanelHeight = root.resources.getDimensionPixelSize(R.dimen.ic_share_material)
        // Bottom offset is the pixel size of R.dimen.ic_share_material.
        mentionViewController.setBottomOffset(tabPanelHeight)

        // Заменяем фиктивную вьюху на вью из контроллера за место в разметке
        val indexOfPlaceHolder = root.indexOfChild(placeholderView)
        root.removeViewAt(indexOfPlaceHolder)
        root.addView(mentionsView, indexOfPlaceHolder)

        return root
    }

    /**
     * Wraps the request so a progress dialog tied to the activity shows while it runs.
     */
    fun <T> applyRxProgress(request: Observable<T>): Observable<T> = RxExt2.withProgressDialog(request, activity)

    fun showCount(count: Int) = showToast(getString(R.string.total_items, count))

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Every result reaches the presenter after base handling; !! throws if the presenter was
        // never set.
        getPostingPresenter()!!.onActivityResult(requestCode, resultCode, data)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Component views are bound from the root before the presenter is initialized with the
        // fragment arguments.
        postingViews.forEach { v -> v.onViewCreated(view) }
        getPostingPresenter()!!.init(arguments)

        // isTablet must be set before onConfigurationChanged, which checks it; the call sizes the
        // tablet dialog for the current orientation at start.
        isTablet = activity is TabletDialogActivity
        onConfigurationChanged(resources.configuration)

        val context = view.context
        val resId = ContextExt.getDimensionFromAttr(context, android.R.attr.actionBarSize)
        val tabLayoutHeight = context.resources.getDimensionPixelSize(R.dimen.tab_panel_height)
        // Offset is action bar size minus tab panel height, e.g. 168 minus 144 gives 24.
        mentionViewController.setTopOffset(resId - tabLayoutHeight)

        val e = view.findViewById<EditText>(R.id.edit)
        e.viewTreeObserver.addOnPreDrawListener(PostingFragmentPreDrawListener(e))
        (activity as? VKActivity)?.setNavigationEnabled(false)
    }

    /**
     * A null or empty message shows nothing, through showToast(String?).
     */
    fun showApiError(ex: VKApiExecutionException) = showToast(ApiUtils.getErrorMessage(activity, ex))

    override fun setPresenter(presenter: PostingPresenter?) {
        this.presenter = presenter
    }

    override fun addDisposable(disposable: Disposable) {
        // Subscriptions are handed to the base class's disposeOnDestroy instead of being held
        // here.
        disposeOnDestroy(disposable)
    }

    fun showDate(stringDate: String) = showToast(getString(R.string.poster_scheduled_date_message, stringDate))

    fun postDelayed(run: () -> Unit, delay: Long) = runDelayed(run, delay)

    /**
     * In the tablet dialog only a finishing activity counts; on phones a removing fragment also
     * counts. With no activity attached, tablets give false and phones give isRemoving.
     */
    fun isPostingFinished(): Boolean = if (isTablet) {
        activity?.isFinishing ?: false
    } else {
        isRemoving || (activity?.isFinishing ?: false)
    }

    /**
     * This, getScreenPresenter and getPresenter all return the same field.
     */
    fun getPostingPresenter() = presenter

    override fun getScreenPresenter() = presenter

    fun showPublishWithoutChangesDialog() {
        publishWithoutChangesDialogBuilder.show()
    }

    fun showExitNewPostDialog() {
        exitNewPostAlertDialogBuilder.show()
    }

    fun showExitEditPostDialog() {
        exitEditPostAlertDialogBuilder.show()
    }

    fun showToast(id: Int) {
        // Resolved through the activity, so nothing is shown while detached.
        activity?.getString(id)?.let { text -> showToast(text) }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The main presenter is created first because every sub-presenter and the mention
        // controller take it in their constructors.
        val interactor = PostingInteractor.create()
        setPresenter(PostingPresenter(this, interactor))

        postingViews = ArrayList()
        val accountManager = VKAccountManager.getCurrent()
        val profileId = accountManager.getUid()

        val headerView = HeaderPostingView()
        postingViews.add(headerView)
        val textView = TextPostingView()
        postingViews.add(textView)
        val posterView = PosterPostingView()
        postingViews.add(posterView)
        // activity!! requires the fragment to be attached, as it is during onCreate.
        val attachesView = AttachmentsPostingViewController(activity!!, profileId, this)
        postingViews.add(attachesView)
        // Passes the activity's framework fragmentManager, not a support one.
        val settingsView = SettingsPostingView(fm = activity!!.fragmentManager)
        postingViews.add(settingsView)

        // Each pair follows one pattern: sub-presenter built from the main presenter and its view,
        // given to the view, then registered on the main presenter.
        val headerPresenter = HeaderPostingPresenter(getPostingPresenter()!!, headerView, interactor)
        headerView.setPresenter(headerPresenter)
        getPostingPresenter()!!.setHeaderPresenter(headerPresenter)
        val textPresenter = TextPostingPresenter(getPostingPresenter()!!, textView)
        textView.setPresenter(textPresenter)
        getPostingPresenter()!!.setTextPresenter(textPresenter)
        val posterPresenter = PosterPostingPresenter(getPostingPresenter()!!, posterView)
        posterView.setPresenter(posterPresenter)
        getPostingPresenter()!!.setPosterPresenter(posterPresenter)
        val attachsPresenter = AttachmentsPostingPresenter(getPostingPresenter()!!, attachesView)
        attachesView.setPresenter(attachsPresenter)
        getPostingPresenter()!!.setAttachmentsPresenter(attachsPresenter)
        val settingsPresenter = SettingsPostingPresenter(getPostingPresenter()!!, settingsView)
        settingsView.setPresenter(settingsPresenter)
        getPostingPresenter()!!.setSettingsPresenter(settingsPresenter)

        // The bottom panel has no sub-presenter; it talks to the main presenter directly.
        val bottomController = BottomPanelPostingControllerImpl()
        postingViews.add(bottomController)
        bottomController.setPresenter(getPostingPresenter())
        getPostingPresenter()!!.setBottomPanelController(bottomController)

        // Built last, after the presenter exists, and it must exist before onCreateView reads it.
        mentionViewController = MentionSelectViewController(getPostingPresenter()!!)
        getPostingPresenter()!!.setMentionViewController(mentionViewController)
    }

    fun showToast(text: String?) {
        if (!text.isNullOrEmpty()) {
            ToastUtils.show(text)
        }
    }

    override fun getPresenter(): PostingPresenter? = presenter

    override fun onConfigurationChanged(newConfig: Configuration?) {
        super.onConfigurationChanged(newConfig)

        // The cast relies on isTablet, which is true only when the host is TabletDialogActivity; a
        // tablet device alone is not enough.
        if (Screen.isTablet(context) && isTablet) {
            val dialogActivity = activity as TabletDialogActivity
            // Stays 0 for a null config or any other orientation value, which sets the dialog
            // height to 0. With a screen height of 2000, portrait gives 1500 and landscape 1800.
            var i = 0
            if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
                i = (Screen.getHeight() * 0.75).toInt()
            } else if (newConfig != null && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                i = (Screen.getHeight() * 0.9).toInt()
            }
            dialogActivity.setHeight(i)
            dialogActivity.applyLayoutParams()
        }

        // Reached on every configuration change, tablet or not, and once from onViewCreated.
        getPostingPresenter()!!.onConfigurationChanged()
    }
}
