/*
 * Serializable base for filesystem objects, each holding its path as a string.
 */
package bd.filesystemoperations.api

abstract class FilesystemObjectType(val path: String) extends Serializable
