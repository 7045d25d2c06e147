package it.people.process;

/**
 * Stand-in for the People platform's process base class, which is not served by any registry.
 * visurepdf only passes it on to IOutputStreamPdfContextGenerator, so it has no members.
 */
public abstract class AbstractPplProcess {

}
