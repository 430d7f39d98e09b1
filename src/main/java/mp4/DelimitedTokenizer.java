/*
 * Holds two shared Splitters, built once in the static block, that split on ':' and on '*'. Each
 * instance also has a list of Spans, each a timestamp with flags, plus a position and a count.
 */
package mp4;

import java.util.ArrayList;

import strings.CharMatcher;
import strings.SplitStrategy;
import strings.Splitter;

public final class DelimitedTokenizer {
    public static final class Span {
        public final long timestamp;
        public final int flags;

        public Span(long timestamp, int flags) {
            this.timestamp = timestamp;
            this.flags = flags;
        }
    }

    public static final Splitter colonDelimited;
    public static final Splitter starDelimited;

    static {
        colonDelimited = new Splitter(new SplitStrategy(new CharMatcher.SingleCharMatcher(':')));
        starDelimited = new Splitter(new SplitStrategy(new CharMatcher.SingleCharMatcher('*')));
    }

    public final ArrayList<Span> entries = new ArrayList<Span>();
    public int position;
    public int count = 0;
}
