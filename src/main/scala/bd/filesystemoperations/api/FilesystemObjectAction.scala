package bd.filesystemoperations.api

/**
 * Sealed, so matches over the actions below are checked for exhaustiveness.
 */
sealed trait FilesystemObjectAction extends Serializable {
}

case object Created extends FilesystemObjectAction
case object Modified extends FilesystemObjectAction
case object Deleted extends FilesystemObjectAction

/**
 * Holds only the path before the rename; the new path is not carried here.
 */
case class Renamed(previousPath: String) extends FilesystemObjectAction
