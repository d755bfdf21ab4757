/*
 * Parses LRC-style lyric text into timed lines and tells where a playback time falls among them.
 * parse splits the text into lines and reads any offset tag. It turns each run of leading time
 * tags into one Line per tag, shifts every time by the offset and sorts the lines. indexAt and
 * progressOf rely on that ascending order.
 */
package lyric;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Lyric {
    /**
     * Matches [mm:ss], [mm:ss.xx] or [mm:ss:xxx]; group 3 holds the optional fraction.
     */
    private static final Pattern TIME = Pattern.compile("\\[(\\d+):(\\d+)(?:[.:](\\d+))?]");
    private static final Pattern OFFSET = Pattern.compile("\\[offset:\\s*([+-]?\\d+)]", Pattern.CASE_INSENSITIVE);

    public static class Line implements Comparable<Line> {
        public final int time;
        public final String text;

        Line(int time, String text) {
            this.time = time;
            this.text = text;
        }

        @Override
        public int compareTo(Line o) {
            return Integer.compare(time, o.time);
        }
    }

    private final List<Line> lines = new ArrayList<>();

    public static Lyric parse(String content) {
        Lyric lyric = new Lyric();
        int offset = 0;
        for (String raw : content.split("\r?\n|\r")) {
            Matcher offsetMatcher = OFFSET.matcher(raw);
            if (offsetMatcher.find()) {
                // The last offset tag in the text wins, and it is applied to every line, including
                // lines before it.
                offset = Integer.parseInt(offsetMatcher.group(1).replace("+", ""));
                continue;
            }
            // A line may carry several time tags.
            Matcher m = TIME.matcher(raw);
            List<Integer> times = new ArrayList<>();
            int end = 0;
            // Only tags that follow each other from the start of the line count.
            // "[00:01.00][00:05.00]Hi" gives two lines, at 1000 and 5000 ms, both with the text
            // Hi. A tag that comes after text stays in the text.
            while (m.find() && m.start() == end) {
                String fraction = m.group(3) == null ? "0" : m.group(3);
                // The fraction is scaled by its digit count, so "5", "50" and "500" all give 500
                // ms.
                int millis = (int) (Integer.parseInt(fraction) * Math.pow(10, 3 - fraction.length()));
                times.add(Integer.parseInt(m.group(1)) * 60000 + Integer.parseInt(m.group(2)) * 1000 + millis);
                end = m.end();
            }
            // A line with no leading time tag adds nothing, so tags without times and untimed text
            // are dropped.
            for (int time : times)
                lyric.lines.add(new Line(time, raw.substring(end).trim()));
        }
        for (int i = 0; i < lyric.lines.size(); i++)
            lyric.lines.set(i, new Line(Math.max(0, lyric.lines.get(i).time - offset), lyric.lines.get(i).text));
        // The sort is stable, so lines with equal times keep their file order.
        Collections.sort(lyric.lines);
        return lyric;
    }

    public List<Line> getLines() {
        return lines;
    }

    public boolean isEmpty() {
        return lines.isEmpty();
    }

    /** Index of the line shown at the given time, -1 before the first line. */
    public int indexAt(int time) {
        // Linear scan that stops at the first later line; with times 0, 4000 and 9000, time 5000
        // gives index 1.
        int index = -1;
        for (int i = 0; i < lines.size() && lines.get(i).time <= time; i++)
            index = i;
        return index;
    }

    /** How far the given time is through line index, 0..1. */
    public float progressOf(int index, int time) {
        if (index < 0 || index >= lines.size())
            return 0;
        int start = lines.get(index).time;
        // The last line is treated as lasting 5000 ms.
        int end = index + 1 < lines.size() ? lines.get(index + 1).time : start + 5000;
        // A line whose next line starts at the same time counts as finished. For start 4000, end
        // 9000 and time 6500, the result is 0.5.
        return end <= start ? 1 : Math.max(0, Math.min(1, (time - start) / (float) (end - start)));
    }
}
