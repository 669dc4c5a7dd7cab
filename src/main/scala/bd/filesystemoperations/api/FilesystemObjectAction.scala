package bd.filesystemoperations.api

/**
 * Sealed, so matches over the three actions below are checked for exhaustiveness.
 */
sealed trait FilesystemObjectAction extends Serializable {
}

case object Created extends FilesystemObjectAction
case object Modified extends FilesystemObjectAction
case object Deleted extends FilesystemObjectAction
