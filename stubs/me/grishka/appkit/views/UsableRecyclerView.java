/*
 * Stand-in for me.grishka.appkit.views.UsableRecyclerView (the AppKit library, which no registry
 * serves): a RecyclerView whose rows, when their holder is clickable (c), get z() on a tap; its
 * adapter (a) and holder (m) under the names the callers use.
 */
package me.grishka.appkit.views;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

public class UsableRecyclerView extends RecyclerView {

    /** A holder whose row reacts to a tap. */
    public interface c {
        void z();
    }

    /** An adapter under the short names: a binds, b creates, au_ counts, f redraws all. */
    public static abstract class a<VH extends ViewHolder> extends Adapter<VH> {
        public abstract void a(VH holder, int position);

        public abstract VH b(ViewGroup parent, int viewType);

        public abstract int au_();

        public final void f() {
            notifyDataSetChanged();
        }

        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return b(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            a(holder, position);
        }

        @Override
        public int getItemCount() {
            return au_();
        }
    }

    public static class m extends ViewHolder {
        public m(View itemView) {
            super(itemView);
        }
    }

    public UsableRecyclerView(Context context) {
        this(context, null);
    }

    public UsableRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        final GestureDetector detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = findChildViewUnder(e.getX(), e.getY());
                ViewHolder holder = child == null ? null : getChildViewHolder(child);
                if (holder instanceof c) {
                    ((c) holder).z();
                    return true;
                }
                return false;
            }
        });
        addOnItemTouchListener(new SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                detector.onTouchEvent(e);
                return false;
            }
        });
    }
}
