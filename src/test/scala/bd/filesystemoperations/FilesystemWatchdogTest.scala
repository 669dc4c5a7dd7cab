/*
 * Tests the FilesystemWatchdog actor on a temporary directory. receiver gets its change
 * notifications, owner is the actor whose death stops it, and each test builds a new watchdog. The
 * tests cover the events reported, both ways to stop it, and that a stopped watchdog gets no more
 * messages.
 */
package bd.filesystemoperations

import java.nio.file.Files

import akka.actor.{ActorIdentity, ActorSystem, DeadLetter, Identify, PoisonPill, Props}
import akka.testkit.{TestKit, TestProbe}
import bd.filesystemoperations.api._
import bd.filesystemoperations.api.message.{FilesystemChangeNotification, FinishFilesystemWatchdog}
import org.junit.Assert._
import org.junit.{AfterClass, Test}

import scala.concurrent.duration._

object FilesystemWatchdogTest {
  val system = ActorSystem("FilesystemWatchdogTest")
  @AfterClass def shutdown(): Unit = TestKit.shutdownActorSystem(system)
}

class FilesystemWatchdogTest {
  import FilesystemWatchdogTest.system

  private val dir = Files.createTempDirectory("watched")
  private val receiver = TestProbe()(system)
  private val owner = TestProbe()(system)
  private val watchdog = system.actorOf(Props(new FilesystemWatchdog(dir.toString, true, 50, Some(owner.ref), receiver.ref)))

  private def expect(notification: FilesystemChangeNotification): Unit =
    // fishForMessage skips other notifications until one equals the expected one, failing after 10
    // seconds.
    receiver.fishForMessage(10.seconds, notification.toString) { case m => m == notification }

  @Test def reportsChangesUntilFinished(): Unit = {
    // the answer comes once the constructor has registered the watch
    receiver.send(watchdog, Identify(None))
    receiver.expectMsgType[ActorIdentity]
    val sub = Files.createDirectory(dir.resolve("sub"))
    expect(FilesystemChangeNotification(Directory(sub.toString), Created))
    // Creating a file inside the new sub directory shows the watch also covers folders created
    // later.
    val file = Files.write(sub.resolve("a.txt"), "a".getBytes)
    expect(FilesystemChangeNotification(File(file.toString), Created))
    Files.write(file, "b".getBytes)
    expect(FilesystemChangeNotification(File(file.toString), Modified))

    val moved = Files.move(sub, dir.resolve("sub2"))
    // A move is reported as Renamed at the new path, carrying the old path; the deleted file is
    // then reported as Unknown.
    expect(FilesystemChangeNotification(Directory(moved.toString), Renamed(sub.toString)))
    Files.delete(moved.resolve("a.txt"))
    expect(FilesystemChangeNotification(Unknown(moved.resolve("a.txt").toString), Deleted))

    val death = TestProbe()(system)
    death.watch(watchdog)
    // FinishFilesystemWatchdog makes the watchdog stop itself.
    watchdog ! FinishFilesystemWatchdog
    death.expectTerminated(watchdog)
  }

  @Test def stopsWhenItsOwnerDies(): Unit = {
    val death = TestProbe()(system)
    death.watch(watchdog)
    owner.ref ! PoisonPill
    death.expectTerminated(watchdog)
  }

  @Test def sendsItselfNoChecksOnceStopped(): Unit = {
    val deadLetters = TestProbe()(system)
    system.eventStream.subscribe(deadLetters.ref, classOf[DeadLetter])
    val stopped = system.actorOf(Props(new FilesystemWatchdog(dir.toString, false, 300, None, receiver.ref)))
    system.stop(stopped)
    // Collects dead letters for one second and keeps only those addressed to the stopped watchdog;
    // there must be none.
    val checks = deadLetters.receiveWhile(1.second) { case d: DeadLetter => d }.filter(_.recipient == stopped)
    assertEquals(Nil, checks.map(_.message))
  }

}
