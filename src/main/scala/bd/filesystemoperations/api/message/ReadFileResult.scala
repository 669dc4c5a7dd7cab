package bd.filesystemoperations.api.message

import scala.util.Try

/**
 * Result of reading a file.
 * @param content Content of the read file.
 * @param request A ReadFile request message object, for which the response is sent.
 */
case class ReadFileResult(
    content: Try[Array[Byte]],
    request: ReadFile
)
