/*
 * Chooses three permissions by SDK level and requests them through `TedPermission`. On grant it
 * opens `ElbisSubway` and finishes. On denial it shows a toast and finishes, so nothing past this
 * screen opens without all of them.
 */
package pririmex.ElbisSubway;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import com.gun0912.tedpermission.PermissionListener;
import com.gun0912.tedpermission.normal.TedPermission;

import java.util.List;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.permission_activity);

        // 권한체크 시작
        chkPermission();
    }

    private void chkPermission() {
        String[] permission_list;

        // From API 33 on, `READ_MEDIA_IMAGES` takes the place of `WRITE_EXTERNAL_STORAGE`.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permission_list = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_PHONE_NUMBERS
            };
        } else if (Build.VERSION.SDK_INT > Build.VERSION_CODES.Q) {
            permission_list = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_NUMBERS
            };
        } else {
            permission_list = new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_PHONE_STATE
            };
        }

        PermissionListener permissionListener = new PermissionListener() {
            @Override
            public void onPermissionGranted() {
                // 권한 체크(Check Permission) 성공시 호출
                Intent intent = new Intent(PermissionActivity.this,ElbisSubway.class);
                startActivity(intent);

                // Finishing here removes this screen from the back stack, so Back from the next
                // screen does not return to it.
                finish();
            }

            @Override
            public void onPermissionDenied(List<String> deniedPermissions) {
                // 권한 체크(Check Permission) 실패시 호출
                Toast.makeText(getApplicationContext(), getString(R.string.permission_not_agree), Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        // `check()` returns at once. One of the listener methods above runs later, once the user
        // has answered.
        TedPermission.create()
                .setPermissionListener(permissionListener)
                .setDeniedMessage(getString(R.string.ted_permission_denied_message))
                .setGotoSettingButtonText(getString(R.string.ted_permission_go_to_setting_button_text))
                .setPermissions(permission_list)
                .check();

    }
}
