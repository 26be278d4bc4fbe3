/*
 * Image held as a list of ImageSize entries, built from a JSON array, a Serializer stream or a
 * ready list. Lookup helpers pick one entry by type letter or by the width or height nearest a
 * target, both size searches sharing findClosestSize. getSizes and getImages hand out the internal
 * list itself, while copySizes returns a new ArrayList.
 */
package com.vk.dto.common;

import com.vk.core.serialize.Serializer;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Image extends Serializer.StreamParcelableAdapter {
    public static final Serializer.Creator<Image> CREATOR = new Serializer.Creator<Image>() {
        @Override
        public Image create(Serializer serializer) {
            return new Image(serializer);
        }

        @Override
        public Image[] newArray(int i) {
            return new Image[i];
        }
    };
    /**
     * A single shared instance backs every use of EMPTY_IMAGE.
     */
    public static final Image EMPTY_IMAGE = new Image(new ArrayList());
    /**
     * The list constructor stores the given list as is, so this can be null or shared with the
     * caller.
     */
    private final List<ImageSize> sizes;

    public Image(Serializer serializer) {
        this(serializer.readList(ImageSize.CREATOR));
    }

    public Image(List<ImageSize> list) {
        this.sizes = list;
    }

    public Image(JSONArray array) throws JSONException {
        this(array, null);
    }

    public Image(JSONArray array, String str) throws JSONException {
        this.sizes = new ArrayList();
        // A null array yields an empty list; entries that are not JSON objects are skipped, and
        // str is handed to every ImageSize built.
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                this.sizes.add(new ImageSize(item, str));
            }
        }
    }

    // Picks the size whose dimension is closest to i; with requireLarger a candidate
    // only replaces the current pick when it is larger than it.
    private ImageSize findClosestSize(int i, boolean byHeight, boolean requireLarger) {
        List<ImageSize> list = this.sizes;
        if (list == null) {
            return null;
        }
        ImageSize best = null;
        for (ImageSize candidateSize : list) {
            if (best == null) {
                best = candidateSize;
            } else {
                int current;
                int abs;
                if (byHeight) {
                    current = best.getHeight();
                } else {
                    current = best.getWidth();
                }
                int candidate = byHeight ? candidateSize.getHeight() : candidateSize.getWidth();
                // requireLarger only compares the candidate with the current pick, not with i: for
                // widths 400, 200, 300 and i=250 the plain search ends on 200, but here 200 and
                // 300 are both skipped and 400 is returned.
                if (requireLarger && current >= candidate) {
                    continue;
                } else {
                    abs = Math.abs(current - i);
                    // Strict less-than keeps the earlier entry on ties: 200 and 300 are both 50
                    // from 250, so 200 stays; an empty list leaves best null.
                    if (Math.abs(candidate - i) < abs) {
                        best = candidateSize;
                    }
                }
            }
        }
        return best;
    }

    public ImageSize findSizeByType(char c) {
        // Linear scan returning the first entry whose type matches c, or null when none does.
        for (ImageSize imageSize : this.sizes) {
            if (imageSize.getType() == c) {
                return imageSize;
            }
        }
        return null;
    }

    public ImageSize findSize(int i) {
        return findSize(i, false);
    }

    public ImageSize findSize(int i, boolean requireLarger) {
        return findClosestSize(i, false, requireLarger);
    }

    @Override
    public void serializeTo(Serializer serializer) {
        serializer.writeList(this.sizes);
    }

    public boolean isEmpty() {
        return this.sizes.isEmpty();
    }

    public float getAspectRatio() {
        ImageSize imageSize;
        if (this.sizes == null || this.sizes.isEmpty()) {
            imageSize = null;
        } else {
            List list = this.sizes;
            // Uses only the last entry; for a last size 400 wide and 300 high the result is
            // 300/400 = 0.75, height over width.
            imageSize = (ImageSize) list.get(list.size() - 1);
        }
        if (imageSize == null || imageSize.getHeight() == 0 || imageSize.getWidth() == 0) {
            // -1 signals that no usable size exists, meaning an empty list or a zero dimension,
            // which also avoids dividing by zero.
            return -1.0f;
        }
        return ((float) imageSize.getHeight()) / ((float) imageSize.getWidth());
    }

    public ImageSize findSizeByHeight(int i) {
        return findSizeByHeight(i, false);
    }

    public ImageSize findSizeByHeight(int i, boolean requireLarger) {
        return findClosestSize(i, true, requireLarger);
    }

    public List<ImageSize> getSizes() {
        return this.sizes;
    }

    public List<ImageSize> getImages() {
        return this.sizes;
    }

    public List<ImageSize> copySizes() {
        return new ArrayList(this.sizes);
    }

    public JSONArray toJson() {
        JSONArray array = new JSONArray();
        for (ImageSize size : this.sizes) {
            array.put(size.toJson());
        }
        return array;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        // List equality, so two images with the same sizes in a different order are not equal.
        return Objects.equals(this.sizes, ((Image) obj).sizes);
    }

    public int hashCode() {
        return Objects.hash(new Object[]{this.sizes});
    }
}
