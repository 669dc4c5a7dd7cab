/*
 * Serializable directory-creation request and matching result, which pairs an optional Throwable
 * with the request it answers.
 */
package bd.filesystemoperations.api.message

case class CreateDirectory(directoryPath: String,
                           createAllSubdirectories: Boolean,
                           skipIfAlreadyExists: Boolean) extends Serializable

case class CreateDirectoryResult(result: Option[Throwable], request: CreateDirectory) extends Serializable
