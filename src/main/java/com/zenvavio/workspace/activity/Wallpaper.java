/*
 * Shows a dialog for picking one of ten bundled wallpapers: a single-row grid of thumbnails with a
 * large preview above it. Tapping a thumbnail stores its index in selectedIndex and starts a
 * LoadWallpaperTask that decodes the full image off the main thread; the result goes into the
 * shared PreviewDrawable, which the ImageSwitcher displays. Each new tap cancels an unfinished
 * load. On OK the index is either returned to the caller, when the launching intent carries
 * extra_wallpaper, or saved to preferences before MainActivity is launched.
 */
package com.zenvavio.workspace.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageSwitcher;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.SpinnerAdapter;
import android.widget.ViewSwitcher;

import com.zenvavio.workspace.util.ClockHelper;
import com.zenvavio.workspace.util.Prefs;
import com.lockscreen.pro.iphonex.iphone8.pro.R;

import java.io.IOException;
import java.io.InputStream;

public class Wallpaper extends Activity implements AdapterView.OnItemClickListener, AdapterView.OnItemSelectedListener, ViewSwitcher.ViewFactory {

    /**
     * A position in this array is the grid position, the index stored under key_set_wallpaper and
     * the index into wallpaperIds, so both arrays must keep the same order and length.
     */
    private final Integer[] thumbIds = {
            R.drawable.bg0_small, R.drawable.bg1_small,
            R.drawable.bg2_small, R.drawable.bg3_small,
            R.drawable.bg4_small, R.drawable.bg5_small,
            R.drawable.bg6_small, R.drawable.bg7_small,
            R.drawable.bg8_small, R.drawable.bg9_small};
    /**
     * Full-size wallpaper resources, matching thumbIds by index.
     */
    public static final Integer[] wallpaperIds = {
            R.drawable.bg_0, R.drawable.bg_1,
            R.drawable.bg_2, R.drawable.bg_3,
            R.drawable.bg_4, R.drawable.bg_5,
            R.drawable.bg_6, R.drawable.bg_7,
            R.drawable.bg_8, R.drawable.bg_9};
    /**
     * Drawable for the actual preview.
     */
    private PreviewDrawable previewDrawable = new PreviewDrawable();
    private LoadWallpaperTask loadTask;
    private ImageSwitcher switcher;
    private Bitmap preview = null;
    private int selectedIndex;
    private boolean returnResult = false;
    private int thumbSize;

    public Wallpaper() {
        new Handler();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so the dialog styling takes effect; the no-title
        // feature must likewise be requested before setContentView.
        setTheme(android.R.style.Theme_DeviceDefault_Light_Dialog_MinWidth);
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.wallpaper);
        switcher = (ImageSwitcher) findViewById(R.id.switcher);
        switcher.setFactory(this);
        // The first thumbnail's width becomes both width and height of every grid cell; with 120
        // px thumbnails the row is 1200 x 120 px.
        thumbSize = BitmapFactory.decodeResource(getResources(),thumbIds[0]).getWidth();
        GridView smallIconParent = (GridView) findViewById(R.id.small_icon);
        smallIconParent.setLayoutParams(new LinearLayout.LayoutParams(thumbSize * 10, thumbSize)); //10 is number of column in grid
        smallIconParent.setColumnWidth(thumbSize);
        smallIconParent.setStretchMode(GridView.NO_STRETCH);
        smallIconParent.setNumColumns(10);  //10 column
        smallIconParent.setAdapter(new ThumbnailAdapter(this));
        smallIconParent.setOnItemSelectedListener(this);
        smallIconParent.setOnItemClickListener(this);
        // Falls back to index 0 when nothing is stored; the same index selects the grid cell and
        // loads the first preview at the end of onCreate.
        selectedIndex = Prefs.get(this,"key_set_wallpaper",0);
        smallIconParent.setSelection(selectedIndex);

        Intent intent = getIntent();
        // Only the presence of the extra matters, not its value; it switches OK to returning the
        // index as a result.
        if (intent != null && intent.hasExtra("extra_wallpaper")) {
            returnResult = true;
        }

        View okButton = findViewById(R.id.ok);
        final Wallpaper activity = Wallpaper.this;
        okButton.setOnClickListener(new View.OnClickListener() {
            public final void onClick(View view) {
                if (activity.returnResult) {
                    Intent i = new Intent();
                    i.putExtra("extra_wallpaper", activity.selectedIndex);
                    activity.setResult(RESULT_OK, i);
                    activity.finish();
                } else {
                    SharedPreferences.Editor editor = Prefs.of(activity).edit();
                    editor.putInt("key_set_wallpaper", activity.selectedIndex);
                    editor.putString("key_set_gallery", "");
                    // commit writes synchronously, so the new index is stored before MainActivity
                    // starts.
                    editor.commit();
                    ClockHelper.launchActivity(activity, MainActivity.class, true);
                }
            }
        });
        loadPreview(selectedIndex);
    }

    /**
     * Called by the ImageSwitcher to build the views it swaps between; each is transparent,
     * fit-centred and fills the switcher.
     */
    public View makeView() {
        ImageView view = new ImageView(this);
        view.setBackgroundColor(0);
        view.setScaleType(ImageView.ScaleType.FIT_CENTER);
        view.setLayoutParams(new ImageSwitcher.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
        return view;
    }

    /**
     * Selection changes are ignored; only clicks in onItemClick update selectedIndex.
     */
    public void onItemSelected(AdapterView<?> parent, View v, int position, long id) {
    }

    public void onNothingSelected(AdapterView<?> parent) {
    }

    /**
     * Decodes one full-size wallpaper in the background; its options object carries the cancel
     * flag that cancelDecode sets and onPostExecute checks.
     */
    final class LoadWallpaperTask extends AsyncTask<Integer, Integer, Bitmap> {
        private Wallpaper owner = Wallpaper.this;
        private BitmapFactory.Options options = new BitmapFactory.Options();

        @Override
        protected final Bitmap doInBackground(Integer[] params) {
            return decodeWallpaper(params);
        }

        protected final void onPostExecute(Bitmap b) {
            if (b != null) {
                // A bitmap from a cancelled load is recycled instead of shown, so an older decode
                // cannot replace a newer preview.
                if (!isCancelled() && !this.options.mCancel) {
                    if (owner.preview != null) {
                        owner.preview.recycle();
                        owner.preview = null;
                        System.gc();
                    }
                    // The same drawable is reused for every load; setBitmap swaps its bitmap
                    // before the switcher shows it.
                    owner.previewDrawable.setBitmap(b, owner);
                    owner.switcher.setImageDrawable(owner.previewDrawable);
                    // Clearing the reference tells loadPreview and onDestroy there is nothing left
                    // to cancel.
                    owner.loadTask = null;
                } else {
                    b.recycle();
                }
            }
        }

        LoadWallpaperTask() {
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        }

        private Bitmap decodeWallpaper(Integer... positions) {
            Bitmap b = null;
            if (!isCancelled()) {
                // positions[0] is the grid index; try-with-resources closes the raw stream even
                // when decoding fails.
                try (InputStream stream = owner.getResources().openRawResource(Wallpaper.wallpaperIds[positions[0]])) {
                    b = BitmapFactory.decodeStream(stream);
                } catch (OutOfMemoryError e) {
                    System.gc();
                    Log.i("test", "OutOfMemoryError");
                    b = null;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return b;
        }

        /**
         * Marks the decode options as cancelled and cancels the task, interrupting its thread if
         * it is running.
         */
        final void cancelDecode() {
            options.requestCancelDecode();
            super.cancel(true);
        }
    }

    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        selectedIndex = position;
        loadPreview(position);
    }

    /**
     * Cancels an unfinished load first, so tapping 3 then 5 quickly leaves only the task for 5
     * able to update the preview.
     */
    private void loadPreview(int position) {
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancelDecode();
        }
        loadTask = (LoadWallpaperTask) new LoadWallpaperTask().execute(position);
    }

    final class ThumbnailAdapter extends BaseAdapter implements ListAdapter, SpinnerAdapter {
        private Wallpaper owner = Wallpaper.this;

        ThumbnailAdapter(Activity c) {
            c.getLayoutInflater();
        }

        /**
         * The count comes from thumbIds, so the grid shows one cell per bundled wallpaper.
         */
        public final int getCount() {
            return thumbIds.length;
        }

        public final Object getItem(int position) {
            return Integer.valueOf(position);
        }

        public final long getItemId(int position) {
            return position;
        }

        public final View getView(int position, View convertView, ViewGroup parent) {
            View v;
            // New cells are square thumbSize views; recycled cells are reused as they are and only
            // get a new image.
            if (convertView == null) {
                v = new ImageView(owner);
                ((ImageView) v).setScaleType(ImageView.ScaleType.FIT_XY);
                ((ImageView) v).setLayoutParams(new GridView.LayoutParams(thumbSize, thumbSize));
            } else {
                v = convertView;
            }
            ImageView image = (ImageView) v;
            int thumbId = owner.thumbIds[position];
            image.setImageResource(thumbId);
            Drawable thumbDrawable = image.getDrawable();
            if (thumbDrawable != null) {
                thumbDrawable.setDither(true);
            } else {
                // A missing drawable leaves the cell blank and is only logged.
                Log.e("wallpaper", "Error decoding thumbnail resId=" + thumbId + " for wallpaper #" + position);
            }
            return v;
        }
    }

    /**
     * Stops an unfinished load and releases the held preview bitmap.
     */
    protected void onDestroy() {
        super.onDestroy();
        if (loadTask != null && loadTask.getStatus() != AsyncTask.Status.FINISHED) {
            loadTask.cancel(true);
            loadTask = null;
        }
        if (preview != null) {
            preview.recycle();
            preview = null;
            System.gc();
        }
    }

    /**
     * Draws the whole bitmap stretched onto a screen-sized rectangle, without keeping its aspect
     * ratio; on a 1080 x 1920 screen a 720 x 1280 image is scaled by 1.5 in each direction.
     */
    static final class PreviewDrawable extends Drawable {

        /**
         * Bitmap shown as the preview.
         */
        private Bitmap bitmap;

        /**
         * Source rectangle, in bitmap coordinates.
         */
        private Rect srcRect;

        /**
         * Destination rectangle, covering the screen size.
         */
        private Rect dstRect;

        private int screenWidth, screenHeight;

        /**
         * Paint that copies the bitmap pixels (SRC mode).
         */
        private final Paint paint = new Paint();

        final void setBitmap(Bitmap b, Context ctx) {
            bitmap = b;
            if (this.bitmap != null) {
                // Screen size is read once, on the first bitmap, and dstRect then stays the same
                // for later bitmaps.
                if ((screenWidth == 0) || (screenHeight == 0)) {
                    screenWidth = ClockHelper.getScreenWidth(ctx);
                    screenHeight = ClockHelper.getScreenHeight(ctx);
                    dstRect = new Rect(0, 0, screenWidth, screenHeight);
                }
                // srcRect is rebuilt each time because successive wallpapers may differ in size.
                srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
                // SRC mode writes the bitmap pixels as they are instead of blending them with what
                // lies beneath.
                paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC));
            }
        }

        @Override
        public final void draw(Canvas canvas) {
            // Nothing is drawn until setBitmap has supplied a bitmap.
            if (bitmap != null) {
                canvas.drawBitmap(bitmap, srcRect, dstRect, this.paint);
            }
        }

        /**
         * Alpha and colour filters are ignored, so the drawable always reports itself opaque.
         */
        @Override
        public final void setAlpha(int alpha) {
        }

        @Override
        public final void setColorFilter(ColorFilter cf) {
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.OPAQUE;
        }
    }
}
