package bd.filesystemoperations

import java.nio.file.Files._
import java.nio.file.StandardOpenOption._
import java.nio.file._

import akka.event.LoggingAdapter

import scala.collection.mutable.ListBuffer
import scala.util.Try

object WriteFileOperation {

  def writeFile(log: LoggingAdapter,
                filePath: Path,
                content: Array[Byte],
                createDirectories: Boolean,
                createFileIfNotExists: Boolean,
                append: Boolean): Unit = {
    log.debug(s"writing ${content.length} bytes to file $filePath (createDirectories=$createDirectories, createFileIfNotExists=$createFileIfNotExists, append=$append)")
    // A failure here, including a path with no parent, only surfaces later when write cannot open
    // the file.
    if (createDirectories) {
      // exceptions thrown while creating the directories are swallowed
      Try(Files.createDirectories(filePath.getParent))
    }
    val openOptions = new ListBuffer[OpenOption]
    if (createFileIfNotExists) {
      openOptions += CREATE
    }
    // APPEND or TRUNCATE_EXISTING without CREATE needs the file to exist already, otherwise write
    // throws NoSuchFileException.
    openOptions += (if (append) APPEND else TRUNCATE_EXISTING)
    write(filePath, content, openOptions: _*)
  }

}
