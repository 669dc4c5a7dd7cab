/*
 * JUnit tests that drive the FilesystemOperations actor through a TestProbe: call sends each
 * message with the probe as sender and waits for one reply of the expected result type. Each test
 * gets a fresh instance, and with it a new actor and temporary directory, while the actor system
 * is shared and shut down after the class. In the results, None or a success means the operation
 * worked, and a defined value or a failure means it did not.
 */
package bd.filesystemoperations

import java.nio.file.{Files, Path}

import akka.actor.{ActorSystem, Props}
import akka.testkit.{TestKit, TestProbe}
import bd.filesystemoperations.api.message._
import org.junit.Assert._
import org.junit.{AfterClass, Test}

import scala.reflect.ClassTag

/**
 * Kept in the companion so JUnit sees shutdown as a static method.
 */
object FilesystemOperationsTest {
  val system = ActorSystem("FilesystemOperationsTest")
  @AfterClass def shutdown(): Unit = TestKit.shutdownActorSystem(system)
}

class FilesystemOperationsTest {
  import FilesystemOperationsTest.system

  private val operations = system.actorOf(Props[FilesystemOperations]())
  private val probe = TestProbe()(system)
  private val dir = Files.createTempDirectory("fsops")

  /**
   * expectMsgType fails the test if no reply of type T arrives within the testkit's default
   * timeout.
   */
  private def call[T: ClassTag](message: Any): T = {
    probe.send(operations, message)
    probe.expectMsgType[T]
  }

  private def write(path: Path, content: String): Path = {
    Files.createDirectories(path.getParent)
    Files.write(path, content.getBytes)
  }

  private def text(path: Path) = new String(Files.readAllBytes(path))

  /**
   * Builds src/a.txt and src/sub/b.txt: one file at the top and one in a subdirectory.
   */
  private def tree(): Path = {
    val src = dir.resolve("src")
    write(src.resolve("a.txt"), "a")
    write(src.resolve("sub/b.txt"), "b")
    src
  }

  @Test def createDirectory(): Unit = {
    val nested = dir.resolve("x/y")
    assertEquals(None, call[CreateDirectoryResult](CreateDirectory(nested.toString, true, false)).result)
    assertTrue(Files.isDirectory(nested))
    // With the second flag set, an existing directory is accepted; with both flags clear, creating
    // it again fails.
    assertEquals(None, call[CreateDirectoryResult](CreateDirectory(nested.toString, false, true)).result)
    assertTrue(call[CreateDirectoryResult](CreateDirectory(nested.toString, false, false)).result.isDefined)
  }

  @Test def deleteDirectory(): Unit = {
    val src = tree()
    // Without the first flag the delete fails, since src still holds sub. The last call succeeds
    // on the already deleted path because of its second flag.
    assertTrue(call[DeleteDirectoryResult](DeleteDirectory(src.toString, false, false)).result.isDefined)
    assertEquals(None, call[DeleteDirectoryResult](DeleteDirectory(src.toString, true, false)).result)
    assertFalse(Files.exists(src))
    assertEquals(None, call[DeleteDirectoryResult](DeleteDirectory(src.toString, true, true)).result)
  }

  @Test def emptyDirectory(): Unit = {
    val src = tree()
    assertEquals(None, call[EmptyDirectoryResult](EmptyDirectory(src.toString, false)).result)
    assertTrue(Files.isDirectory(src))
    // The sub directory goes too, not only the files.
    assertEquals(0, src.toFile.list().length)
  }

  @Test def copyDirectory(): Unit = {
    val src = tree()
    val all = dir.resolve("all")
    def copy(destination: Path, subdirectories: Boolean, create: Boolean, replace: Boolean) =
      call[CopyDirectoryResult](CopyDirectory(src.toString, destination.toString, subdirectories, create, false, replace)).result

    // This succeeds although all does not exist yet.
    assertEquals(None, copy(all, subdirectories = true, create = false, replace = false))
    assertEquals("b", text(all.resolve("sub/b.txt")))

    val flat = dir.resolve("flat")
    // Without subdirectories, sub is created empty and b.txt is not copied.
    assertEquals(None, copy(flat, subdirectories = false, create = true, replace = false))
    assertEquals("a", text(flat.resolve("a.txt")))
    assertTrue(Files.isDirectory(flat.resolve("sub")))
    assertFalse(Files.exists(flat.resolve("sub/b.txt")))

    write(src.resolve("sub/b.txt"), "b2")
    assertEquals(None, copy(all, subdirectories = true, create = true, replace = true))
    assertEquals("b2", text(all.resolve("sub/b.txt")))
    // Without replace, copying onto the existing files fails with FileAlreadyExistsException as
    // the cause.
    assertTrue(copy(all, subdirectories = true, create = true, replace = false).get.getCause.isInstanceOf[java.nio.file.FileAlreadyExistsException])

    val cleared = dir.resolve("cleared")
    write(cleared.resolve("old.txt"), "old")
    // Setting the fifth argument clears the destination first, so old.txt is gone.
    assertEquals(None, call[CopyDirectoryResult](CopyDirectory(src.toString, cleared.toString, true, false, true, false)).result)
    assertFalse(Files.exists(cleared.resolve("old.txt")))
    assertEquals("b2", text(cleared.resolve("sub/b.txt")))
  }

  @Test def writeFiles(): Unit = {
    val file = write(dir.resolve("f.txt"), "abcdef")
    def writeFile(path: Path, content: String, create: Boolean, append: Boolean) =
      WriteFile(path.toString, content.getBytes, createDirectories = true, createFileIfNotExists = create, append = append)

    // append = false overwrites: abcdef becomes xy, and appending z then gives xyz.
    assertEquals(None, call[WriteFileResult](writeFile(file, "xy", create = true, append = false)).result)
    assertEquals("xy", text(file))
    assertEquals(None, call[WriteFileResult](writeFile(file, "z", create = false, append = true)).result)
    assertEquals("xyz", text(file))
    val missing = dir.resolve("missing.txt")
    assertTrue(call[WriteFileResult](writeFile(missing, "m", create = false, append = false)).result.isDefined)
    assertFalse(Files.exists(missing))

    val batch = Seq(writeFile(dir.resolve("1.txt"), "1", create = true, append = false),
      writeFile(missing, "m", create = false, append = false),
      writeFile(dir.resolve("deep/3.txt"), "3", create = true, append = false))
    // Without skipping, the batch stops at missing.txt and deep/3.txt is never written.
    val stopped = call[WriteFilesResult](WriteFiles(batch, skipWriteErrorAndWriteNextFile = false)).result
    assertTrue(stopped.failed.get.getCause.getMessage.contains("missing.txt"))
    assertFalse(Files.exists(dir.resolve("deep/3.txt")))
    val skipped = call[WriteFilesResult](WriteFiles(batch, skipWriteErrorAndWriteNextFile = true)).result.get
    // Skipping gives one result per file, with only the missing one failed.
    assertEquals(Seq(false, true, false), skipped.map(_.result.isDefined))
    assertEquals("3", text(dir.resolve("deep/3.txt")))
  }

  @Test def readFiles(): Unit = {
    val src = tree()
    val a = ReadFile(src.resolve("a.txt").toString)
    assertEquals("a", new String(call[ReadFileResult](a).content.get))

    val batch = Seq(a, ReadFile(src.resolve("missing.txt").toString), ReadFile(src.resolve("sub/b.txt").toString))
    val stopped = call[ReadFilesResult](ReadFiles(batch, skipReadErrorAndReadNextFile = false)).result
    assertTrue(stopped.failed.get.getCause.getMessage.contains("missing.txt"))
    val skipped = call[ReadFilesResult](ReadFiles(batch, skipReadErrorAndReadNextFile = true)).result.get
    // Reads follow the same stop-or-skip rule: per file, only missing.txt fails.
    assertEquals(Seq(true, false, true), skipped.map(_.content.isSuccess))
    assertEquals("b", new String(skipped(2).content.get))
  }

  @Test def list(): Unit = {
    val src = tree()
    // List here is the message type from the api import, not Scala's collection.
    val (files, directories) = call[ListResult](List(src.toString, listRecursively = false)).filesAndDirectories.get
    assertEquals(Seq(src.resolve("a.txt").toString), files)
    assertEquals(Seq(src.resolve("sub").toString), directories)
    val (allFiles, allDirectories) = call[ListResult](List(src.toString, listRecursively = true)).filesAndDirectories.get
    assertEquals(Set("a.txt", "sub/b.txt").map(src.resolve(_).toString), allFiles.toSet)
    // The recursive listing includes src itself among the directories.
    assertEquals(Set(src.toString, src.resolve("sub").toString), allDirectories.toSet)
    assertTrue(call[ListResult](List(dir.resolve("none").toString, listRecursively = false)).filesAndDirectories.isFailure)
  }

}
