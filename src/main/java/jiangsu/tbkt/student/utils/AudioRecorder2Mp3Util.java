/*
 * Declares the AudioRecorder2Mp3Util class in the utils package, with no members.
 */
package jiangsu.tbkt.student.utils;

public class AudioRecorder2Mp3Util {
}
