/*
 * Lists a directory's entries as a pair of path strings, files first and directories second, using
 * either a full tree walk or a one-level scan depending on the flag. Both branches fill two
 * buffers in that order.
 */
package bd.filesystemoperations

import java.nio.file.Files._
import java.nio.file._
import java.nio.file.attribute.BasicFileAttributes

import akka.event.LoggingAdapter

import scala.collection.mutable.ListBuffer

object ListOperation {

  def list(log: LoggingAdapter,
           directoryPath: Path,
           listRecursively: Boolean): (Seq[String], Seq[String]) = {
    log.debug(s"listing $directoryPath (listRecursively=$listRecursively)")
    if (listRecursively) {
      recursiveList(directoryPath)
    } else {
      nonRecursiveList(directoryPath)
    }
  }

  protected def recursiveList(directoryPath: Path): (Seq[String], Seq[String]) = {
    val listOfFiles = new ListBuffer[String]()
    val listOfDirectories = new ListBuffer[String]()
    walkFileTree(
      directoryPath,
      new SimpleFileVisitor[Path] {
        // walkFileTree pre-visits the start directory too, so it appears first in the directory
        // list. Links are not followed, so a link to a directory lands among the files.
        override def preVisitDirectory(path: Path, attrs: BasicFileAttributes) = {
          listOfDirectories += path.toString
          FileVisitResult.CONTINUE
        }
        override def visitFile(path: Path, attrs: BasicFileAttributes) = {
          listOfFiles += path.toString
          FileVisitResult.CONTINUE
        }
      })
    (listOfFiles, listOfDirectories)
  }

  protected def nonRecursiveList(directoryPath: Path): (Seq[String], Seq[String]) = {
    val listOfFiles = new ListBuffer[String]()
    val listOfDirectories = new ListBuffer[String]()
    var stream: DirectoryStream[Path] = null
    try {
      stream = Files.newDirectoryStream(directoryPath)
      val iter = stream.iterator()
      while (iter.hasNext) {
        val path = iter.next()
        // isDirectory follows links here, so a link to a directory counts as a directory; broken
        // links count as files.
        if (isDirectory(path)) {
          listOfDirectories += path.toString
        } else {
          listOfFiles += path.toString
        }
      }
    } finally {
      // The null check covers newDirectoryStream throwing before a stream exists.
      if (stream != null) stream.close()
    }
    (listOfFiles, listOfDirectories)
  }

}
