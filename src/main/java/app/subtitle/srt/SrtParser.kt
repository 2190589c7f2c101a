package app.subtitle.srt

import android.util.Log
import app.subtitle.model.TimedText
import app.task.LoadSubtitleTask
import java.io.File
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Keeps four parallel lists that parseEntries appends to and getTimedTexts reads by shared index.
 * Nothing clears them, so each parseFile call adds to the entries already collected.
 */
class SrtParser: StorageHelper() {
    companion object {
        /**
         * The suffix match is case-sensitive, so "clip.SRT" yields "unknown".
         */
        fun getFileExtension(path: String): String {
            return when {
                path.endsWith(".mp3") -> "mp3"
                path.endsWith(".mp4") -> "mp4"
                path.endsWith(".avi") -> "avi"
                path.endsWith(".mkv") -> "mkv"
                path.endsWith(".smi") -> "smi"
                path.endsWith(".srt") -> "srt"
                else -> "unknown"
            }
        }

    }
    private val tag: String = javaClass.name
    private var sequenceNumbers: MutableList<Int> = ArrayList<Int>()
    private var startTimes: MutableList<String> = ArrayList<String>()
    private var endTimes: MutableList<String> = ArrayList<String>()
    private var texts: MutableList<String> = ArrayList<String>()

    // Accepts readable subtitle files and directories whose names don't start with '.'
    override fun accept(file: File): Boolean {
        val ext = getFileExtension(file.path)
        // A file must be visible and readable, and then either have an srt or smi suffix or be a
        // directory.
        return ((!file.isHidden) && file.canRead())
                && ((ext == "srt") || (ext == "smi") || (file.isDirectory && !(file.name[0] == '.')))
    }

    // Converts an SRT timestamp (HH:mm:ss,SSS) to milliseconds
    fun parseTimestamp(timestamp: String): Int {
        // Prefixing the epoch date and parsing in UTC makes the Date's epoch millis equal the
        // offset. For example, "00:01:02,500" becomes 62500.
        val timeFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss,SSS", Locale.US).apply {
            timeZone = TimeZone.getTimeZone("UTC")
        }
        var convertedTime: Date? = null
        try {
            convertedTime = timeFormat.parse("1970-01-01 $timestamp")

        } catch (pex: ParseException) {
            pex.printStackTrace()
        }
        // If parsing failed, convertedTime is still null here, so the !! throws a
        // NullPointerException after the stack trace is printed.
        return convertedTime!!.time.toInt()
    }

    /**
     * Loops over sequenceNumbers.size and indexes startTimes, endTimes and texts by the same
     * index. Each of those lists must be at least that long, or an IndexOutOfBoundsException is
     * thrown.
     */
    fun getTimedTexts(): List<TimedText> {
        val listCount = sequenceNumbers.size
        val timedTextList = mutableListOf<TimedText>()

        (0 until listCount).forEach { index ->
            val timedItem = TimedText(
                    parseTimestamp(startTimes[index]),
                    parseTimestamp(endTimes[index]),
                    texts[index] )
            timedTextList.add(timedItem)
        }

        Log.d(tag, "under getTimedTextList() - size of timedtexts are " + timedTextList.size)
        return timedTextList
    }

    fun readLines(file: File): List<String> {
        Log.d(tag, "parseSRTData - filedir " + file.path)

        val textsInSRT = mutableListOf<String>()
        // Decodes the whole file with the MS949 charset, whatever encoding the file actually uses.
        file.readLines(charset("MS949")).forEach { line ->
            textsInSRT.add(line)
        }
        return textsInSRT
    }

    private lateinit var loadTask: LoadSubtitleTask

    fun loadSubtitle(sourceFile: File) {
        loadTask = LoadSubtitleTask(sourceFile)
        loadTask.execute().get()  // blocks until the task has finished

    }

    // Parse lines and classify each entry into an ArrayList
    fun parseEntries(textsInSRT: List<String>) {
        val iterator = textsInSRT.iterator()

        while (iterator.hasNext()) {
            val line = iterator.next()
            try {
                // Any line that parses as an integer is stored as a sequence number, including a
                // subtitle line made only of digits.
                sequenceNumbers.add(line.toInt())
            } catch (nfe: NumberFormatException) {
                if (line.contains("-->")) {
                    // For "00:00:01,000 --> 00:00:02,500", the first '-' is at index 13, so the
                    // start is the substring up to index 12. The last '>' is at index 15, so the
                    // end starts at index 17.
                    startTimes.add(line.substring(0, line.indexOf("-") - 1))
                    endTimes.add(line.substring(line.lastIndexOf(">") + 2))
                } else {// Parse texts
                    var singleEntry = line
                    var current = line
                    try {
                        // Collect following lines until a blank line is read
                        while (true) {
                            // The blank line that ends the block is also appended, so "Hi",
                            // "There", "" gives "Hi\nThere\n". A blank line met here on its own
                            // adds an empty entry.
                            if (!current.trim().isEmpty()) {
                                current = iterator.next()
                                singleEntry = singleEntry + "\n" + current
                            } else break
                        }
                    } catch (nsee: NoSuchElementException) {
                        // End of input reached while collecting text lines
                    }
                    texts.add(singleEntry)

                }
            }
        }
    }

    fun parseFile(file: File) {
        parseEntries(readLines(file))
    }
}
