/*
 * Loads and saves a simple INI file as named sections of key=value pairs. read clears all sections
 * and parses the file line by line, carrying the current section from one line to the next. write
 * rewrites the whole file from the sections held in memory, so values callers set between read and
 * write are saved. Values read from disk are stored as strings. String arrays are written as
 * bracketed, comma-separated lists.
 */
package de.ixteza.Pokemon.config;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Map;
import java.util.TreeMap;

public class IniParser {
    private final File file;
    /**
     * TreeMap makes write emit sections in alphabetical order, not file order.
     */
    private final Map<String, IniSection> sections = new TreeMap<>();
    /**
     * Section that following key lines go to; it carries over between readLine calls.
     */
    private IniSection currentSection;
    
    public IniParser(File file) {
        this.file = file;
    }
    
    public IniSection getSection(String name) {
        return this.sections.get(name);
    }
    
    public IniSection createSection(String name) {
        IniSection section = new IniSection(name);
        // Replaces any existing section of that name.
        this.sections.put(name, section);
        return section;
    }
    
    public void read() throws Exception {
        this.sections.clear();
        try (BufferedReader reader = new BufferedReader(new FileReader(this.file))) {
            String line;
            int lineId = 0;
            while ((line = reader.readLine()) != null) {
                lineId++;
                // Lines are trimmed before parsing; numbering starts at 1 for error messages.
                this.readLine(line.trim(), lineId);
            }
        }
    }
    
    public void write() throws IOException {
        // Overwrites the whole file.
        BufferedWriter writer = new BufferedWriter(new FileWriter(this.file));
        for (IniSection section : this.sections.values()) {
            writer.write("[" + section.getName() + "]");
            writer.newLine();
            for (Map.Entry<String, Object> e : section.getValues().entrySet()) {
                Object value = e.getValue();
                // An array such as {"a","b"} is written as [a,b]; other values go through toString
                // via %s.
                if (value instanceof String[])
                    value = this.listToString((String[]) value);
                String line = String.format("%s=%s", e.getKey(), value);
                writer.write(line);
                writer.newLine();
            }
        }
        writer.flush();
        writer.close();
    }
    
    private void readLine(String line, int lineId) throws Exception {
        // Everything from the first semicolon on is a comment: "Port=1 ; note" becomes "Port=1".
        if (line.contains(";")) {
            int pos = line.indexOf(";");
            line = line.substring(0, pos).trim();
        }
        
        if (line.isEmpty())
            return;
        
        // A header such as [Server] switches the current section and reuses an existing one, so
        // repeated headers merge.
        if (this.isSectionLine(line)) {
            String sectionName = line.substring(1, line.length() - 1);
            this.currentSection = this.getSection(sectionName);
            if (this.currentSection == null)
                this.currentSection = this.createSection(sectionName);
        }
        
        // A key line before any header fails with its line number.
        if (this.currentSection == null)
            throw new Exception("Line " + lineId + ": No section");
        
        
        // Headers fall through to here and are skipped, having no '='. So are "a=b=c" (three
        // parts) and "a=" (trailing empty part dropped, one part), while "=b" gives an empty key.
        String[] split = line.split("=");
        if (split.length != 2)
            return;
        
        // Key and value are not trimmed, so "Port = 1" stores key "Port " and value " 1".
        String key = split[0];
        String value = split[1];
        
        this.currentSection.set(key, value);
    }
    
    private boolean isSectionLine(String line) {
        return line.startsWith("[") && line.endsWith("]");
    }
    
    private String listToString(String[] list) {
        StringBuilder builder = new StringBuilder();
        builder.append("[");
        for (int i = 0; i < list.length; i++) {
            if (i != 0)
                builder.append(",");
            builder.append(list[i]);
        }
        builder.append("]");
        return builder.toString();
    }
}
