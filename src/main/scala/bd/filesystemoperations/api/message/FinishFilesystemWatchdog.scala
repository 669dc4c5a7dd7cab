package bd.filesystemoperations.api.message

/**
 * A message to stop the FilesystemWatchdog.
 */
case object FinishFilesystemWatchdog
