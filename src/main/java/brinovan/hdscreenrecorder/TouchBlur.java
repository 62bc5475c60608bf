/*
 * Edits one photo in a Second view whose background can be switched between the loaded bitmap and
 * the bitmap Blur.fastblur derives from it, with a brush width taken from a seek bar, and saves
 * what the view shows as a JPEG. onCreate loads the photo from the "path" extra, sizes the view
 * and its container to that bitmap, and starts on the fastblur background. Before each background
 * swap the view's current rendering is captured and drawn onto second.pcanvas, and second.mPath is
 * cleared. Done captures the view once more, writes it to the photos folder, adds it to the
 * gallery and posts a notification that opens it.
 */
package brinovan.hdscreenrecorder;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.FileProvider;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import brinovan.hdscreenrecorder.utility.AppUtilityMethods;
import brinovan.hdscreenrecorder.utility.ImageUtility;
import brinovan.hdscreenrecorder.view.Blur;
import brinovan.hdscreenrecorder.view.Second;

public class TouchBlur extends Activity {
    View view;
    RelativeLayout secondlayout;
    /**
     * Shared statically; starts as a mutable copy of photo1, is replaced by the saved capture on
     * Done, and is recycled in onDestroy.
     */
    public static Bitmap photo;
    /**
     * photo1 is the loaded photo and the source for every blur, reset and original-background
     * swap; temp holds the latest fastblur output and bit the latest capture or scaled copy.
     */
    Bitmap temp, photo1, bit;
    boolean seekcheck = true;
    TextView brusherase,reset, brushoriginal ;
    TextView brushsize;
    ImageView cancel;
    ImageView done;
    /**
     * The drawable most recently set as the view's background.
     */
    Drawable d;
    Second second;

    SeekBar seekbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.touchblur);
        DisplayMetrics localDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(localDisplayMetrics);
        // The path extra goes to ImageUtility with the screen width and the screen height minus
        // 100 as its bounds.
        photo1 = ImageUtility.getInstance().checkExifAndManageRotation(getIntent().getStringExtra("path"), localDisplayMetrics.widthPixels, localDisplayMetrics.heightPixels-100);
        // Passing true to copy asks for a mutable bitmap with photo1's config.
        photo = photo1.copy(photo1.getConfig(), true);
        second=findViewById(R.id.second);
        seekbar=findViewById(R.id.seekbar);
        brushsize=findViewById(R.id.brushsize);
        secondlayout=findViewById(R.id.secondlayout);
        brusherase=findViewById(R.id.brusherase);
        brushoriginal=findViewById(R.id.brushoriginal);
        cancel=findViewById(R.id.back);
        done=findViewById(R.id.done);
        reset=findViewById(R.id.reset);
        // Brush width runs from 0 to 150 and starts at 20, the same width the reset button
        // restores.
        seekbar.setMax(150);
        seekbar.setProgress(20);
        // The view and its container take the bitmap's exact pixel size, so the later scaled
        // copies sized to second.getWidth() by second.getHeight() line up with photo1.
        RelativeLayout.LayoutParams sec = (RelativeLayout.LayoutParams) second.getLayoutParams();
        sec.width = photo1.getWidth();
        sec.height = photo1.getHeight();
        second.setLayoutParams(sec);   
        RelativeLayout.LayoutParams sec2 = (RelativeLayout.LayoutParams) secondlayout.getLayoutParams();
        sec2.width = photo1.getWidth();
        sec2.height = photo1.getHeight();
        secondlayout.setLayoutParams(sec2);

        second.setBackground(new BitmapDrawable(getResources(),photo1));
        second.invalidate();
        temp = Blur.fastblur(this, photo1,25);
        d = new BitmapDrawable(getResources(), temp);
        // Replaces the photo1 background set just above, so the editor opens on the fastblur
        // result.
        second.setBackground(d);
        
		seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			public void onStopTrackingTouch(SeekBar seekBar) {
				// Hides the bar once the finger lifts; the brushsize button shows it again.
				seekbar.setVisibility(View.GONE);


			}
			
			public void onStartTrackingTouch(SeekBar seekBar) {

			}
			
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// a zero-width brush is bumped up to the minimum of 5
				if(progress==0)
				{
					// setProgress(5) fires this listener again with 5, which takes the else branch
					// and sets width 5 a second time.
					seekbar.setProgress(5);
					second.mPaint.setStrokeWidth(5);	
					second.mPath.reset();
					second.invalidate();
				}
				else

				{
					// Each width change also resets second.mPath, so the pending path starts empty
					// at the new width.
					second.mPaint.setStrokeWidth(progress);	
					second.mPath.reset();
					second.invalidate();


				}
				
				
				
			}
		});
        brushsize.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				seekcheck=true;  
				seekbar.setVisibility(View.VISIBLE);
			}
		});

        brushoriginal.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				originalImage();
			}
		});
        brusherase.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				blurEffect();
			}
		});
        done.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The drawing cache includes the background as well as what was drawn, and it is
                // switched off again right after the capture.
                second.setDrawingCacheEnabled(true);
                bit = Bitmap.createBitmap(second.getDrawingCache());
                second.setDrawingCacheEnabled(false);

                photo = bit;
                File dir = AppUtilityMethods.getInstance().getFilePathOfPhotos(TouchBlur.this);
                SimpleDateFormat formattedDate = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat formattedTime = new SimpleDateFormat("hh-mm-ss-a");
                String currentDate = formattedDate.format(new Date());
                String currentTime = formattedTime.format(new Date());
                String s = "";
                // The extension only gets a leading dot when the formatted time does not already
                // end in one; a time of 03-15-42-PM yields a name ending -03-15-42-PM.jpg after
                // the date.
                if (!currentTime.endsWith(".")) {
                    s = ".";
                }
                File file = new File(dir, currentDate + "-" + currentTime + s + "jpg");
                ImageUtility.getInstance().saveBitmapToPath(photo, file.toString());
                ImageUtility.getInstance().updateGallery(TouchBlur.this, file.toString());
                // Id 106 is the image-save notification; a later save posts under the same id and
                // replaces it.
                showNotification(file, "Image Saved", "Image Saved- Click to preview", "image/*", 106);
                finish();
            }
        });

        reset.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {
				// Draws photo1, scaled to the view's current size, over the whole of
				// second.pcanvas at 0,0.
				bit = Bitmap.createScaledBitmap(photo1, second.getWidth(), second.getHeight(), false);
				second.pcanvas.drawBitmap(bit, 0, 0, null);
				second.mPath.reset();
	            second.invalidate();
				// setProgress(20) also runs the listener, which sets width 20 and resets the path;
				// the lines after it do the same directly.
				seekbar.setProgress(20);
				second.mPaint.setStrokeWidth(20);	
				second.mPath.reset();
				second.invalidate();
			    // The background goes back to the fastblur result of photo1, the same state
			    // onCreate leaves.
			    temp = Blur.fastblur(TouchBlur.this, photo1,25);
				d = new BitmapDrawable(getResources(), temp);
		        second.setBackground(d);
			}
		});

        cancel.setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View v) {

				onBackPressed();
				overridePendingTransition(R.anim.push_down_in,
						R.anim.push_down_out);
				
			}
		});
        
    }

    //Function to check for the network connectivity
    public boolean checkInternet() {
        ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        // Returns true when the mobile or the Wi-Fi network reports CONNECTED.
        return ((cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED) || (cm
                .getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED));
    }


    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private void backgroundcheck(final Bitmap tem, final int dp) {
        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        // Scaling to the view size keeps the capture aligned with pcanvas when drawn at 0,0.
        bit = Bitmap.createScaledBitmap(bit, second.getWidth(), second.getHeight(), false);
        second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        d = new BitmapDrawable(getResources(), tem);
        second.setBackground(d);
    }

    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    public void blurEffect() {
        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        bit = Bitmap.createScaledBitmap(bit, second.getWidth(), second.getHeight(), false);
        second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        temp = Blur.fastblur(this, photo1, 25);
        d = new BitmapDrawable(getResources(), temp);
        second.setBackground(d);
    }
    
	@RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
	public void originalImage() {

        second.setDrawingCacheEnabled(true);
        bit = Bitmap.createBitmap(second.getDrawingCache());
        second.setDrawingCacheEnabled(false);
        bit = Bitmap.createScaledBitmap(bit, second.getWidth(), second.getHeight(), false);
        second.pcanvas.drawBitmap(bit, 0, 0, null);
        second.mPath.reset();
        second.invalidate();

        d = new BitmapDrawable(getResources(), photo1);
        second.setBackground(d);



			}
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both checks skip a bitmap that is null or already recycled; photo is static, so it is
        // recycled here along with photo1.
        if (photo != null && !photo.isRecycled()) {
            photo.recycle();
        }

        if (photo1 != null && !photo1.isRecycled()) {
            photo1.recycle();
        }
    }
    
    @Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_down_in,
				R.anim.push_down_out);
	}

    private void showNotification(@NonNull File file, String tickerText, String content, String type, int id) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri;
        // Above API 23 the file is exposed through the FileProvider authority packageName +
        // .myfileprovider, which the manifest must declare; older releases get a file Uri.
        if (Build.VERSION.SDK_INT > 23) {
            uri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".myfileprovider", file);
        } else {
            uri = Uri.fromFile(file);
        }
        // The read grant lets the viewer open the content Uri, and NEW_TASK lets it start from a
        // notification.
        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setDataAndType(uri, type);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        // setAutoCancel removes the notification when tapped; DEFAULT_ALL with high priority asks
        // for sound, vibration and lights.
        builder.setContentTitle(getString(R.string.app_name))
                .setContentText(content)
                .setTicker(tickerText)
                .setSmallIcon(R.mipmap.icon1)
                .setOngoing(false)
                .setDefaults(Notification.DEFAULT_ALL).setPriority(Notification.PRIORITY_HIGH)
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, 0))
                .setAutoCancel(true);

        //Accessing the NotificationManager through system services
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        //Displaying notification through notification manager
        manager.notify(id, builder.build());
    }

}
