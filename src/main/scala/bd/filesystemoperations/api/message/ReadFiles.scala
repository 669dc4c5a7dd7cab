package bd.filesystemoperations.api.message

import scala.util.Try

/**
 * A message to read provided list of files.
 * @param readFiles A Seq of ReadFile requests.
 * @param skipReadErrorAndReadNextFile If true, then if the actor fails to read a file, it will skip the
 *                                     file and read the next file specified in readFiles argument.
 */
case class ReadFiles(
    readFiles: Seq[ReadFile],
    skipReadErrorAndReadNextFile: Boolean
)

/**
 * A message with result of reading files.
 * @param result A util.Success object with Seq of pairs: file content together with information
 *               from which path it was read. In case of failed reading and not selected skipping to the next file
 *               on reading error a util.Failure is returned.
 * @param request A ReadFiles request message object, for which the response is sent.
 */
case class ReadFilesResult(
    result: Try[Seq[ReadFileResult]],
    request: ReadFiles
)
