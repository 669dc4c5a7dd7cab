/*
 * Tests ScriptsCompiler end to end, with Transformer as the caller's script-to-class step. Scripts
 * held in memory and in a directory compile to classes named after their files. Each failure path
 * surfaces as an exception message from the blocking compile. blockingCompiler builds a fresh
 * chain of actors for any config, which lets one test use its own timeout.
 */
package bd.scriptslivecompiler

import java.nio.file.Files

import akka.actor.{Actor, ActorSystem, Props}
import akka.testkit.TestKit
import bd.filesystemoperations.FilesystemOperations
import bd.scalalivecompiler.ScalaCompiler
import bd.scriptslivecompiler.api.ScriptSource
import bd.scriptslivecompiler.api.message._
import com.typesafe.config.ConfigFactory
import org.junit.Assert._
import org.junit.{AfterClass, Test}

import scala.util.Try

/**
 * The caller's part: a script's text becomes the body of a function class named after its file.
 */
class Transformer extends Actor {
  override def receive: Receive = {
    case t: TransformScriptSourceToScalaSourceClass =>
      sender ! new TransformScriptSourceToScalaSourceClassResult(Try {
        // A script containing untransformable fails here, so the Try carries require's message:
        // requirement failed: cannot transform Bad.
        require(!t.scriptSource.contains("untransformable"), s"cannot transform ${t.fileNameWithoutExtension}")
        // For example, 1 + 2 for One gives class One whose apply returns 3.
        s"class ${t.fileNameWithoutExtension} extends (() => Any) { def apply(): Any = { ${t.scriptSource} } }"
      }, t)
  }
}

object ScriptsCompilerTest {
  val system = ActorSystem("ScriptsCompilerTest")
  val config = ScriptsLiveCompilerConfig.fromTopKey(ConfigFactory.load()).scriptsCompilerConfig
  def blockingCompiler(config: ScriptsCompilerConfig) = new BlockingScriptsCompiler(new NonBlockingScriptsCompiler(
    system.actorOf(Props(new ScriptsCompiler(config,
      system.actorOf(Props(new ScalaCompiler(config.scalaCompilerConfig))),
      system.actorOf(Props[Transformer]()),
      system.actorOf(Props[FilesystemOperations]())))), Some(60000)))
  val compiler = blockingCompiler(config)
  @AfterClass def shutdown(): Unit = {
    compiler.close()
    TestKit.shutdownActorSystem(system)
  }
}

class ScriptsCompilerTest {
  import ScriptsCompilerTest._

  private def run(c: Class[_]): Any = c.newInstance.asInstanceOf[() => Any].apply()

  private def failure(request: CompileSources): String = Try(compiler.compile(request)).failed.get.getMessage

  @Test def compilesScriptSources(): Unit = {
    // The class is named from the last segment of the second argument, so nested/Two yields Two.
    val classes = compiler.compile(new CompileSources(
      Seq(ScriptSource("1 + 2", "One"), ScriptSource("\"two\".length", "nested/Two")), Seq("One", "Two"))).classes
    // 1 + 2 and "two".length both give 3.
    assertEquals(Seq(3, 3), classes.map(run))
  }

  @Test def compilesScriptsOfADirectory(): Unit = {
    val dir = Files.createTempDirectory("scripts")
    Files.createDirectories(dir.resolve("sub"))
    Files.write(dir.resolve("sub/Answer.scr"), "6 * 7".getBytes)
    Files.write(dir.resolve("Hello.scr"), "\"hello\"".getBytes)
    Files.write(dir.resolve("notes.txt"), "not a script {".getBytes)
    // notes.txt is ignored, sub/Answer.scr is found, and classes come back in the requested order.
    val classes = compiler.compile(new CompileDirectory(dir.toString, ".scr", Seq("Answer", "Hello"))).classes
    assertEquals(Seq(42, "hello"), classes.map(run))

    Files.createSymbolicLink(dir.resolve("Gone.scr"), dir.resolve("nothing-here"))
    // The dangling link Gone.scr fails the compile even though it is not among the requested
    // classes, and its name appears in the message.
    val unreadable = Try(compiler.compile(new CompileDirectory(dir.toString, ".scr", Seq("Answer"))))
    assertTrue(unreadable.failed.get.getMessage, unreadable.failed.get.getMessage.contains("Gone.scr"))
  }

  @Test def failuresComeBackAsErrors(): Unit = {
    assertEquals("No script sources to compile.", failure(new CompileSources(Seq(), Seq())))
    assertTrue(failure(new CompileSources(Seq(ScriptSource("untransformable", "Bad")), Seq("Bad"))).contains("cannot transform Bad"))
    assertTrue(failure(new CompileSources(Seq(ScriptSource("val x: Int = \"s\"; x", "Bad")), Seq("Bad"))).contains("type mismatch"))
    // A 1 ms request timeout ends in a timed-out failure.
    assertTrue(failure(new CompileSources(Seq(ScriptSource("1", "Slow")), Seq("Slow"), timeoutInMilliseconds = Some(1))).contains("timed out"))
  }

  @Test def configuredTimeoutStopsTheWorker(): Unit = {
    val section = ConfigFactory.load().getConfig(ScriptsLiveCompilerConfig.topConfigKey).getConfig(ScriptsCompilerConfig.topConfigKey)
    val config = ScriptsCompilerConfig(ConfigFactory.parseString("defaultCompilationTimeoutInMilliseconds = 5").withFallback(section))
    val timedOut = Try(blockingCompiler(config).compile(new CompileSources(Seq(ScriptSource("1", "Slow")), Seq("Slow"))))
    // The exact message shows the config's 5 ms timeout is enforced even though the non-blocking
    // default is 60000.
    assertEquals("Script compilation timeout (5 milliseconds).", timedOut.failed.get.getMessage)
  }

}
