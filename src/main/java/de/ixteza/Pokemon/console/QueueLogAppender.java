/*
 * Collects log output for another thread: Log4j calls append for each event, which formats the
 * event with the layout and adds the text to one static queue. takeLine removes lines from the
 * other end in arrival order. The queue has no capacity bound, so append never waits, and lines
 * accumulate while nothing calls takeLine.
 */
package de.ixteza.Pokemon.console;

import java.io.Serializable;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import org.apache.logging.log4j.core.Filter;
import org.apache.logging.log4j.core.Layout;
import org.apache.logging.log4j.core.LogEvent;
import org.apache.logging.log4j.core.appender.AbstractAppender;
import org.apache.logging.log4j.core.config.plugins.Plugin;
import org.apache.logging.log4j.core.config.plugins.PluginAttribute;
import org.apache.logging.log4j.core.config.plugins.PluginElement;
import org.apache.logging.log4j.core.config.plugins.PluginFactory;
import org.apache.logging.log4j.core.layout.PatternLayout;

/**
 * Log4j appender that queues each formatted line for TerminalConsoleWriterThread, which prints it.
 */
@Plugin(name = "Queue", category = "Core", elementType = "appender", printObject = true)
public class QueueLogAppender extends AbstractAppender {
    /**
     * Static so that the appender built by the factory and the static takeLine share one queue.
     */
    private static final BlockingQueue<String> lines = new LinkedBlockingQueue<>();
    
    private QueueLogAppender(String name, Filter filter, Layout<? extends Serializable> layout) {
        // The final false is Log4j's ignoreExceptions flag, so failures while appending reach the
        // caller instead of being swallowed.
        super(name, filter, layout, false);
    }
    
    @Override
    public void append(LogEvent event) {
        lines.add(this.getLayout().toSerializable(event).toString());
    }
    
    /**
     * Blocks until a line is queued.
     */
    public static String takeLine() throws InterruptedException {
        return lines.take();
    }
    
    @PluginFactory
    public static QueueLogAppender createAppender(@PluginAttribute("name") String name, @PluginElement("Filters") Filter filter, @PluginElement("Layout") Layout<? extends Serializable> layout) {
        // Without a configured layout, the default pattern layout is used, so append always has a
        // layout to format with.
        if (layout == null)
            layout = PatternLayout.createDefaultLayout();
        return new QueueLogAppender(name, filter, layout);
    }
}
