package bd.filesystemoperations.api.message

import bd.filesystemoperations.api.{FilesystemObjectAction, FilesystemObjectType}

case class
// Holds only the object type and the action, with no path to the changed object.
FilesystemChangeNotification(filesystemObjectType: FilesystemObjectType, filesystemObjectAction: FilesystemObjectAction)
