/*
 * Supplies a list of photos to a recycler view, one image view per photo; setPhotos replaces the
 * whole list, and a() loads each photo at the size chosen for a width of 423.
 */
package com.dalsaza.lite.ui.holder.d;

import android.support.design.R;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.vk.dto.common.ImageSize;
import com.vk.dto.photo.Photo;
import com.vk.imageloader.view.VKImageView;

import java.util.ArrayList;

import me.grishka.appkit.views.UsableRecyclerView;

public class GameInfoAdapter extends UsableRecyclerView.a<GameInfoAdapter.PhotoViewHolder> {
   // Holder that owns this adapter
   final GameInfoHolder holder;
   private ArrayList<Photo> photos = new ArrayList<>();

   public GameInfoAdapter(GameInfoHolder holder) {
      this.holder = holder;
   }

   public GameInfoAdapter.PhotoViewHolder createPhotoHolder(ViewGroup parent, int viewType) {
      return new PhotoViewHolder(LayoutInflater.from(parent.getContext()).inflate(2131492953, parent, false));
   }

   @Override
   public void a(GameInfoAdapter.PhotoViewHolder viewHolder, int position) {
      ImageSize size = this.photos.get(position).getImageByWidth(423);
      // Sizes with zero height are skipped entirely: neither the aspect ratio nor the URL is set
      // on the view.
      if(size.getHeight() != 0) {
         viewHolder.photoView.setAspectRatio((float)size.getWidth(), (float)size.getHeight());
         viewHolder.photoView.loadUrl(size.getUrl());
      }

   }

   public void setPhotos(ArrayList<Photo> photos) {
      ArrayList<Photo> list = photos;
      // Null becomes an empty list, so au_() can return a count instead of failing on a null list.
      if(photos == null) {
         list = new ArrayList<>();
      }

      this.photos = list;
      this.f();
   }

   @Override
   public int au_() {
      return this.photos.size();
   }

   public GameInfoAdapter.PhotoViewHolder b(ViewGroup parent, int viewType) {
      return this.createPhotoHolder(parent, viewType);
   }

   /**
    * A non-static inner class, so each holder keeps a reference to its enclosing adapter.
    */
   public class PhotoViewHolder extends UsableRecyclerView.m {
      public VKImageView photoView;

      public PhotoViewHolder(View view) {
         super(view);
         this.photoView = (VKImageView)view.findViewById(R.id.image);
      }
   }
}
