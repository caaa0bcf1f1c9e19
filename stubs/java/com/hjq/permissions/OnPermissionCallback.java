// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionCallback), outside code not served by the registries here.
package com.hjq.permissions;

import java.util.List;

/**
 * Answer of one permission request: exactly one of the two methods is called.
 */
public interface OnPermissionCallback {
    /**
     * @param all true when every requested permission is granted
     */
    void onGranted(List<String> permissions, boolean all);

    /**
     * @param never true when the user chose not to be asked again for one of them
     */
    void onDenied(List<String> permissions, boolean never);
}
