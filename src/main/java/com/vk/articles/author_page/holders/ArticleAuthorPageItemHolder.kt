/*
 * Binds one article row of an author's page. bind stores the item as currentItem and fills the
 * title, subtitle and the star's activated state. The listeners are set once in init and read
 * currentItem at tap time, so they always act on the article bound last. The star's listener
 * passes that article to FaveController.toggleFave.
 */
package com.vk.articles.author_page.holders

import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.dalsaza.lite.R
import com.vk.articles.ArticleFragment
import com.vk.dto.articles.Article
import com.vk.fave.FaveController
import com.vk.fave.entities.FaveMetaInfo

/** An article of an author's page: its title and subtitle, a tap reads it; the star keeps it in the bookmarks. */
class ArticleAuthorPageItemHolder(parent: ViewGroup) :
    RecyclerView.ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.articles_author_page_item, parent, false)) {

    /** The row's article. */
    class Item(private val article: Article) {
        fun getArticle() = article
    }

    /**
     * bind must run before any tap, because both listeners read this field.
     */
    lateinit var currentItem: Item
        private set
    private val title = itemView.findViewById<TextView>(R.id.title)
    private val subtitle = itemView.findViewById<TextView>(R.id.subtitle)
    private val fave = itemView.findViewById<View>(R.id.fave_button)

    init {
        // Opens the article with no snippet.
        itemView.setOnClickListener { ArticleFragment.open(itemView.context, currentItem.getArticle(), null) }
        fave.setOnClickListener(ArticleAuthorPageItemHolder2(this))
    }

    fun bind(item: Item) {
        currentItem = item
        title.text = item.getArticle().title
        subtitle.text = item.getArticle().subtitle
        updateFaveState()
    }

    /**
     * Reads isFave from the article itself, so the star matches whatever the article holds at that
     * moment.
     */
    fun updateFaveState() {
        fave.isActivated = currentItem.getArticle().isFave
    }
}

/** The star of an article row: toggles the article in the bookmarks, then the row shows its state if it still shows it. */
class ArticleAuthorPageItemHolder2(val itemHolder: ArticleAuthorPageItemHolder) : View.OnClickListener {
    override fun onClick(v: View) {
        // The article is taken at the moment of the tap. The first callback ignores both of its
        // arguments, and the closure receives this listener and the article.
        val article = itemHolder.currentItem.getArticle()
        FaveController.toggleFave(v.context, article, FaveMetaInfo(ref = "articles_author_page"), { _, _ -> },
            ArticleAuthorPageItemHolderClosure2x2(this, article))
    }
}
