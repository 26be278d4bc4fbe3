package me.grishka.appkit.preloading;

/** Stands in for the AppKit library's image prefetch source (no registry serves AppKit): the images of each list item. */
public interface PrefetchInfoProvider {
    int getImageCountForItem(int position);

    String getImageURL(int position, int image);
}
