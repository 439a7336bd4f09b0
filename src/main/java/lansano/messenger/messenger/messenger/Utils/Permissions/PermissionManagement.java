package lansano.messenger.messenger.messenger.Utils.Permissions;

/**
 * Implemented by presenters that check and ask for the permissions the tracker needs.
 */
public interface PermissionManagement {
    void checkNeededPermissions();

    /**
     * Expected to ask only when the permission is not already granted.
     */
    void tryToGetPermissionGranted(String dangerousPermission);

    void permissionGranted(int requestCode);

    void permissionDenied(int requestCode);
}
