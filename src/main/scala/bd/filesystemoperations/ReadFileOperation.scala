/*
 * Reads a whole file into one byte array after logging its path at debug level.
 */
package bd.filesystemoperations

import java.nio.file.Files._
import java.nio.file._

import akka.event.LoggingAdapter

object ReadFileOperation {

  def readFile(log: LoggingAdapter,
               filePath: Path): Array[Byte] = {
    log.debug(s"reading from file $filePath ")
    readAllBytes(filePath)
  }

}
