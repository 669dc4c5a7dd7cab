/*
 * Batch form of the write messages, whose result wraps the per-file results in a Try.
 */
package bd.filesystemoperations.api.message

import scala.util.Try

case class WriteFiles(writeFiles:Seq[WriteFile],
                      skipWriteErrorAndWriteNextFile:Boolean)

case class WriteFilesResult(result:Try[Seq[WriteFileResult]], request:WriteFiles)
