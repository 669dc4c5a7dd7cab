package bd.filesystemoperations.api

/**
 * Holds only the path before the rename; the new path is not carried here.
 */
case class Renamed(previousPath: String) extends FilesystemObjectAction
