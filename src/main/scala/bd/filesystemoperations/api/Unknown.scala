/*
 * Wraps one path string as Unknown, passing it to FilesystemObjectType's constructor; equality
 * compares paths.
 */
package bd.filesystemoperations.api

case class Unknown(override val path: String)   extends FilesystemObjectType(path)
