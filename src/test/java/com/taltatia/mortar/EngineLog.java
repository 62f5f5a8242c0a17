package com.taltatia.mortar;

import java.util.List;
import java.util.stream.Collectors;

import org.robolectric.shadows.ShadowLog;

/** The engine stand-in's log lines (tag "mortargame"), in order. */
final class EngineLog
{
    static List<String> Lines()
    {
        return ShadowLog.getLogsForTag("mortargame").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /** The lines that start with the given call name, e.g. "DispatchMessage(". */
    static List<String> Calls(String prefix)
    {
        return Lines().stream().filter(line -> line.startsWith(prefix)).collect(Collectors.toList());
    }
}
