package brinovan.hdscreenrecorder;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Video picker. Without a selection limit it hosts VideoFragment1, whose tap returns "path";
 * with a limit ("maxSelectionPhotos") it hosts the folder picker, and Done returns the chosen
 * paths as "selected_images".
 */
public class GalleryActivity extends AppCompatActivity {

    // Read by CustomImageSelectAdapter as the selection cap.
    public int maxSelectionPhotos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
        maxSelectionPhotos = getIntent().getIntExtra("maxSelectionPhotos", 0);
        // A recreated activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            Fragment fragment = maxSelectionPhotos == 0 ? VideoFragment1.newInstance("") : new VideoFoldersFragment();
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (maxSelectionPhotos > 0) {
            getMenuInflater().inflate(R.menu.gallery, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_done) {
            VideoFoldersFragment fragment = (VideoFoldersFragment) getSupportFragmentManager().findFragmentById(R.id.container);
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selected_images", fragment.getSelectedPaths());
            setResult(RESULT_OK, intent);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * While the folder picker shows a folder's videos, Back returns to the folder list.
     */
    @Override
    public void onBackPressed() {
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
        if (fragment instanceof VideoFoldersFragment && ((VideoFoldersFragment) fragment).onBackPressed()) {
            return;
        }
        super.onBackPressed();
    }
}
