/*
 * Builds a full-screen image browser: a hidden outer layer holding a gallery is attached to the
 * activity's rootLayout view, and show reveals it at a chosen position. Each list item carries its
 * displayed View in a field named "view", which is read and written by reflection, and the adapter
 * just returns that field. On each selection, items within three positions that are not yet loaded
 * get their image fetched using the string in the field named by property, and it is swapped in as
 * a MyImageView. Loaded items further away have their bitmap recycled and go back to a progress
 * placeholder. The gallery's animation-end callback is passed on to the optional
 * ImageViewerGoneListener.
 */
package com.sollefen.custome;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;

import com.sollefen.common.BMapApiDemoApp;
import com.sollefen.common.NetUtils;
import com.sollefen.greentea.vanke.R;
import com.galhttprequest.GalHttpRequest;

import java.lang.reflect.Field;
import java.util.List;

/**
 * T may be any item class, but the code needs it to declare its own field named "view" holding a
 * View, plus a field named by property whose toString gives the image source.
 */
public class MyImageViewer<T> {

	/**
	 * The caller's own list is kept, not a copy, and the constructor and selection handler change
	 * its items' view fields in place.
	 */
	List<T> mlist;
	MyGallery gallery ;
	RelativeLayout galleryLayout ;
	/**
	 * This is the layer added to rootLayout. It starts GONE and not clickable, show makes it
	 * visible and clickable, and it is also handed to the gallery through setAlphaLayer.
	 */
	RelativeLayout alphaLayer ;
	
	ImageViewerGoneListener mImageViewerGoneListener ;
	
	/**
	 * @param context 当前上下文对象
	 * @param list 要显示的图片列表
	 * @param property 要确认图片资源的属性名
	 */
	public MyImageViewer( final Activity context ,final List<T> list , final String property ) {
		
		mlist = list ;
		
		// These params are shared by every progress placeholder, both the ones made here and the
		// ones made when far items are released in the selection handler.
		Gallery.LayoutParams lp = new Gallery.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT ) ;
		// Each item still without a loaded image gets its own progress view as the placeholder,
		// since one View cannot sit at several gallery positions.
			
		/**背景层**/
		alphaLayer = new RelativeLayout( context ) ;
		alphaLayer.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) ) ;
		alphaLayer.setClickable( false ) ;
		
		/**图片浏览器主体**/
		galleryLayout = new RelativeLayout( context ) ;
		galleryLayout.setBackgroundColor( context.getResources().getColor( R.color.transparent2 ) ) ;
		galleryLayout.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) ) ;
		
		
		gallery = new MyGallery( context ) ;
		gallery.setLayoutParams( new LayoutParams( LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT ) ) ;
		gallery.setAnimationDuration( 50 ) ;
		gallery.setGravity( Gravity.CENTER ) ;
		gallery.setSpacing( 0 ) ;
		
		galleryLayout.addView( gallery ) ;
		
		alphaLayer.addView( galleryLayout ) ;
		//所有视图收集到最外层
		( (ViewGroup) context.findViewById( R.id.rootLayout ) ).addView( alphaLayer ) ;
		
		alphaLayer.setVisibility( View.GONE ) ;
		galleryLayout.setVisibility( View.GONE ) ;
		
		gallery.setOnAnimationEnd( new MyGallery.OnAnimationEnd() {
			
			@Override
			public void OnAnimationEnd() {
				if( mImageViewerGoneListener != null )
					mImageViewerGoneListener.onImageViewerGone();
			}
		} ) ;
		
		gallery.setVerticalFadingEdgeEnabled( false ) ;
		gallery.setHorizontalFadingEdgeEnabled( false ) ;
		//注入背景层
		gallery.setAlphaLayer( alphaLayer ) ;
	
		// Every item's class must declare a field named "view". Items whose view is null get their
		// own progress placeholder; reflection failures are only logged.
		for (int i = 0; i < mlist.size(); i++) {
			try {
				//view属性设为等待动画
				Field field = mlist.get(i).getClass().getDeclaredField( "view" ) ;
				field.setAccessible( true ) ;
				if( field.get( mlist.get( i ) ) == null ) {
					LinearLayout progress = (LinearLayout) context.getLayoutInflater().inflate( R.layout.img_progress, null ) ;
					progress.setLayoutParams( lp ) ;
					field.set( mlist.get( i ), progress ) ;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		
		// The adapter ignores convertView and returns whatever the item's view field holds, so
		// each position shows that item's own View. After a reflection failure it returns null.
		final MyAdapter<T> galleryAdapter =new MyAdapter<T>(mlist, context, new MyAdapter.OnGetItemViewListener<T>() {
				
				@Override
				public View getView( List<T> list ,Context context, final int position, View convertView,
						ViewGroup parent,boolean isBusy ) {
					View retView = null ;
					try {
						Field field = list.get( position ).getClass().getDeclaredField( "view" ) ;
						field.setAccessible( true ) ;
						retView = (View) field.get( list.get( position ) ) ;
					} catch (Exception e) {
						e.printStackTrace() ;
					}
					
					return  retView ; 
				}
			}) ;
		
		
		/**
		 * 滑动时,只加载当前图的前后3张的图片,提高效率
		 * */
		gallery.setOnItemSelectedListener( new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				try {
					// imgField is looked up on the selected item's class but read from every item,
					// so all items must share that class.
					Field imgField = mlist.get( position ).getClass().getDeclaredField( "view" ) ;
					imgField.setAccessible( true ) ;
					for (int i = 0; i < mlist.size(); i++) {
						if( i >= 0 && i < mlist.size() && i >= position - 3 && i <= position + 3 && imgField.get( mlist.get( i ) ).getClass() != MyImageView.class ) {
							//在当前位的前后3个范围内需要处理
							final int index = i ;
							Field field = mlist.get(index).getClass().getDeclaredField( property ) ;
							field.setAccessible( true ) ;
							//下载图片
							NetUtils.asynBitMapFromUri( field.get( mlist.get( index ) ).toString() , context ,
									new GalHttpRequest.GalHttpLoadImageCallBack() {
								
								@Override
								public void imageLoaded(Bitmap bitmap) {
									// A null bitmap leaves the progress placeholder in place.
									if( bitmap != null ){
										//构建图片对象
										MyImageView img = new MyImageView( context , bitmap.getWidth(), bitmap.getHeight() ) ;
										Gallery.LayoutParams lp = new Gallery.LayoutParams( LayoutParams.FILL_PARENT , LayoutParams.FILL_PARENT ) ;
										img.setLayoutParams( lp ) ;
										img.setScaleType( ImageView.ScaleType.FIT_CENTER ) ;
										img.setImageBitmap( bitmap ) ;
										
										//替换view的实际内容
										try {
											// The callback writes back into the item at the
											// captured index, then refreshes the adapter so
											// the gallery rebuilds that item's view.
											Field field = mlist.get(index).getClass().getDeclaredField( "view" ) ;
											field.setAccessible( true ) ;
											field.set( mlist.get( index ), img ) ;
										} catch (Exception e) {
											e.printStackTrace() ;
										}
										galleryAdapter.notifyDataSetChanged();
									}
								}},
								null , null , "galler获取图片" ) ;
						}else if( i >= 0 && i < mlist.size() && ( i < position - 3 || i > position + 3 ) && imgField.get( mlist.get( i ) ).getClass() == MyImageView.class ){
							//3个以外的缩略图应释放出来
							Field field = mlist.get(i).getClass().getDeclaredField( "view" ) ;
							field.setAccessible( true ) ;
							// After a bitmap is recycled, the view is replaced by a fresh
							// placeholder, so the recycled bitmap is not shown again. Coming back
							// within three positions fetches the image again.
							if( !((MyImageView)field.get( mlist.get( i ) )).getImageBitmap().isRecycled() ){
								((MyImageView)field.get( mlist.get( i ) )).getImageBitmap().recycle() ;
							}
							LinearLayout progress = (LinearLayout) context.getLayoutInflater().inflate( R.layout.img_progress, null ) ;
							progress.setLayoutParams( lp ) ;
							field.set( mlist.get( i ) , progress ) ;
						}
					}
					
					 Field field = mlist.get( position ).getClass().getDeclaredField( "view" ) ;
					 field.setAccessible( true ) ;
					 //恢复缩放
					 if( field.get( mlist.get( position ) ) instanceof MyImageView ){
							MyImageView img = (MyImageView) field.get( mlist.get( position ) ) ;
							// The zoom centre is half the screen size, for example 540 and 960 on
							// a 1080 by 1920 screen, and the target is the image's own
							// getScaleRate.
							img.zoomTo( img.getScaleRate(),
									BMapApiDemoApp.displayMetrics.widthPixels / 2, BMapApiDemoApp.displayMetrics.heightPixels / 2, 300.0F ) ;
					 }
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		} ) ;
		
		gallery.setAdapter( galleryAdapter ) ;

	}	
	
	/**
	 * Only this method makes the layers visible. It also makes alphaLayer clickable so it takes
	 * touches on it. curItem should be a valid position in the list.
	 */
	public void show( int curItem ) {
		gallery.setSelection( curItem, true ) ;
		alphaLayer.setClickable( true ) ;
		alphaLayer.setVisibility( View.VISIBLE ) ;
		galleryLayout.setVisibility( View.VISIBLE ) ;
	}

	public ImageViewerGoneListener getmImageViewerGoneListener() {
		return mImageViewerGoneListener;
	}

	/**
	 * May be set at any time; the value is read only when the gallery's animation ends, and null
	 * means no one is told.
	 */
	public void setmImageViewerGoneListener(ImageViewerGoneListener imageViewerGoneListener) {
		this.mImageViewerGoneListener = imageViewerGoneListener;
	}


	public interface ImageViewerGoneListener{
		void onImageViewerGone() ;
	}
}
