package bd.filesystemoperations.api.message

import scala.util.Try

/**
 * A message to list files and directories located under a specified path.
 * @param directoryPath A path of a directory which content should be listed (only the directory content,
 *                      transferring the directory path itself is not enough).
 * @param listRecursively If set to true, all files and directories in the given path will be listed. If
 *                        set to false, only files and directories at the first level of the directory will be listed.
 */
case class List(
    directoryPath: String,
    listRecursively: Boolean
)

/**
 * Result of listing all files and directories under a given path.
 * @param filesAndDirectories A Tuple, which elements are:
 *                            1) a Seq of paths of all listed files,
 *                            2) a Seq of paths of all listed directories.
 * @param request A List request message object for which the response is sent.
 */
case class ListResult(
    filesAndDirectories: Try[(Seq[String], Seq[String])],
    request: List
)
