package viewmodel

/**
 * A permission request shown by a dialog; [callback] gets the answer.
 */
class PermissionDialogState(val callback: Any?)
