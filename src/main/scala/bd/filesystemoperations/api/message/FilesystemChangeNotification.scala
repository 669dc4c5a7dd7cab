/*
 * Notification pairing the kind of filesystem object changed with the action performed on it.
 */
package bd.filesystemoperations.api.message

import bd.filesystemoperations.api.{FilesystemObjectAction, FilesystemObjectType}

case class
FilesystemChangeNotification(filesystemObjectType: FilesystemObjectType, filesystemObjectAction: FilesystemObjectAction)
