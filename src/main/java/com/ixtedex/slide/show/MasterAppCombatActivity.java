package com.ixtedex.slide.show;

import android.content.pm.PackageManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixtedex.slide.show.helpers.ResourcesHelper;

import java.util.HashMap;

/**
 * Base of every screen: runtime permissions, drawables by name, and a first-layout hook.
 */
public class MasterAppCombatActivity extends AppCompatActivity {

    private final HashMap<Integer, IPermissionInterface> permissionCallbacks = new HashMap<>();
    private final HashMap<Integer, String> deniedMessages = new HashMap<>();
    private boolean firstInitDone = false;

    public interface IPermissionInterface {
        void permissionAllowed();

        void permissionDenied();
    }

    /**
     * Calls permissionAllowed at once when the permission is held; otherwise asks the user, and
     * the answer calls permissionAllowed or permissionDenied (the denial shows deniedMessage).
     */
    public void checkPermission(String permission, int requestCode, String title, String deniedMessage, IPermissionInterface callback) {
        if (ContextCompat.checkSelfPermission(this, permission) == PackageManager.PERMISSION_GRANTED) {
            callback.permissionAllowed();
        } else {
            permissionCallbacks.put(requestCode, callback);
            deniedMessages.put(requestCode, title + ": " + deniedMessage);
            ActivityCompat.requestPermissions(this, new String[]{permission}, requestCode);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        IPermissionInterface callback = permissionCallbacks.remove(requestCode);
        String deniedMessage = deniedMessages.remove(requestCode);
        if (callback == null)
            return;
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            callback.permissionAllowed();
        } else {
            Toast.makeText(this, deniedMessage, Toast.LENGTH_LONG).show();
            callback.permissionDenied();
        }
    }

    public int getRes(String drawableName) {
        return ResourcesHelper.getRes(drawableName, this);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && !firstInitDone) {
            firstInitDone = true;
            onFirstInit();
        }
    }

    /**
     * Called once, the first time the window gets focus, when the views have their sizes.
     */
    protected void onFirstInit() {
    }
}
