// Stand-in for XXPermissions (com.hjq.permissions.OnPermissionInterceptor), outside code not served by the
// registries here.
package com.hjq.permissions;

/**
 * Hook around a permission request. The callers here override nothing, so the stand-in's request runs unchanged.
 */
public interface OnPermissionInterceptor {
}
