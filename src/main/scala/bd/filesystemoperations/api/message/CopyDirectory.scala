/*
 * Serializable copy-request message whose flags control subdirectory recursion, destination
 * creation, clearing and replacement of existing entries.
 */
package bd.filesystemoperations.api.message

case class CopyDirectory(sourceDirectoryPath: String,
                         destinationDirectoryPath: String,
                         copyAllSubdirectories: Boolean,
                         createDestinationDirectoryIfNotExists: Boolean,
                         clearDestinationDirectoryFirst: Boolean,
                         replaceExistingFileOrDirectory: Boolean) extends Serializable

/**
 * Carries the original request beside an optional Throwable, so each reply can be matched to the
 * copy it answers.
 */
case class CopyDirectoryResult(result: Option[Throwable], request: CopyDirectory) extends Serializable
