/*
 * Delete-directory request and its reply, which carries an optional failure plus the original
 * request.
 */
package bd.filesystemoperations.api.message

case class
DeleteDirectory(
                 directoryPath: String,
                 deleteAllSubdirectories: Boolean,
                 skipIfNotExists: Boolean
               )

case class
DeleteDirectoryResult(result: Option[Throwable], request: DeleteDirectory)
