/*
 * Tests ScalaCompiler through the blocking facade, with one compiler shared by every test. Greeter
 * calls Helper.twice(21), so a run that gives 42 shows both sources were compiled together. The
 * tests cover work-folder cleanup, errors thrown from compile, directory compilation and progress
 * notifications.
 */
package bd.scalalivecompiler

import java.nio.file.{Files, Paths}

import akka.actor.{ActorSystem, Props}
import akka.testkit.TestKit
import bd.scalalivecompiler.api.message.{CompileDirectory, CompileSources, ProgressNotification}
import bd.scalalivecompiler.api.{ClassSource, ProgressListener, ProgressListenerActor}
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{AfterClass, Test}

import scala.collection.mutable.ListBuffer
import scala.util.Try

object ScalaCompilerTest {
  val system = ActorSystem("ScalaCompilerTest")
  val config = ScalaLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scalaCompilerConfig
  /**
   * Some(60000) overrides the config's timeout default for every request.
   */
  val compiler = new BlockingScalaCompiler(new NonBlockingScalaCompiler(system.actorOf(Props(new ScalaCompiler(config))), Some(60000)))
  @AfterClass def shutdown(): Unit = {
    compiler.close()
    TestKit.shutdownActorSystem(system)
  }
}

class ScalaCompilerTest {
  import ScalaCompilerTest._

  private val greeter = ClassSource("package p\nclass Greeter extends (() => Any) { def apply(): Any = Helper.twice(21) }", "p/Greeter.scala")
  private val helper = ClassSource("package p\nobject Helper { def twice(i: Int): Int = i * 2 }", "p/Helper.scala")

  private def run(c: Class[_]): Any = c.newInstance.asInstanceOf[() => Any].apply()

  @Test def compilesSourcesAndCleansTheWorkDirectory(): Unit = {
    val first = compiler.compile(new CompileSources(Seq(greeter, helper), Seq("p.Greeter")))
    assertEquals(42, run(first.classes.head))
    // The shipped config keeps the version folder, so the written source is still there.
    assertTrue(Files.exists(Paths.get(config.workDirectory, first.codeVersionNumber.toString, "p/Helper.scala")))

    val cleaned = compiler.compile(new CompileSources(Seq(greeter, helper), Seq("p.Greeter"), cleanWorkDirectoryAfterCompilation = Some(true)))
    assertTrue(cleaned.codeVersionNumber > first.codeVersionNumber)
    // With the request's flag set, the whole version folder is gone, yet the classes still run
    // because they were loaded from memory.
    assertFalse(Files.exists(Paths.get(config.workDirectory, cleaned.codeVersionNumber.toString)))
    assertEquals(42, run(cleaned.classes.head))
  }

  @Test def failuresComeBackAsErrors(): Unit = {
    val typeError = Try(compiler.compile(new CompileSources(Seq(ClassSource("object Bad {\n  val x: Int = \"s\"\n}", "Bad.scala")), Seq("Bad"))))
    assertTrue(typeError.failed.get.getMessage, typeError.failed.get.getMessage.matches("(?s).*Bad.scala:2: type mismatch.*"))
    // The source compiles, so the failure comes from loadClass, not the compiler.
    val missingClass = Try(compiler.compile(new CompileSources(Seq(helper), Seq("p.Missing"))))
    assertTrue(missingClass.failed.get.isInstanceOf[ClassNotFoundException])
  }

  @Test def compilesADirectory(): Unit = {
    val dir = Files.createTempDirectory("sources")
    Files.createDirectories(dir.resolve("p/q"))
    // Greeter sits in p/q although its package is p; the directory layout does not have to match
    // the package.
    Files.write(dir.resolve("p/q/Greeter.scala"), greeter.source.getBytes)
    Files.write(dir.resolve("Helper.scala"), helper.source.getBytes)
    Files.write(dir.resolve("notes.txt"), "not scala".getBytes)
    assertEquals(42, run(compiler.compile(new CompileDirectory(dir.toString, Seq("p.Greeter"))).classes.head))
  }

  @Test def notifiesProgress(): Unit = {
    val notifications = ListBuffer[ProgressNotification]()
    val listener = ProgressListenerActor(new ProgressListener {
      def progressNotification(n: ProgressNotification): Unit = notifications.synchronized(notifications += n)
    }, system)
    compiler.compile(new CompileSources(Seq(helper), Seq("p.Helper"), progressListener = Some(listener)))
    // Notifications reach the listener actor asynchronously, so the test waits for both: a start
    // message and a result message.
    new TestKit(system).awaitCond(notifications.synchronized(notifications.size == 2))
    // The first notification carries a changing version number, hence drop(1).
    assertEquals(Seq("ScalaLiveCompiler (compiling): compilation success, sending back result"), notifications.synchronized(notifications.drop(1).map(_.niceMessage)))
  }

}
