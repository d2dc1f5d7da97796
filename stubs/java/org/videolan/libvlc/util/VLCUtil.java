// Stand-in for libVLC's VLCUtil: the machine's CPU traits, read from /proc/cpuinfo and cpufreq.
package org.videolan.libvlc.util;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

public class VLCUtil {
    public static class MachineSpecs {
        public boolean hasArmV6;
        public boolean hasArmV7;
        public boolean hasMips;
        /** In MHz, 0 when unknown. */
        public float frequency;
        public float bogoMIPS;
        public int processors;
    }

    /** Null when /proc/cpuinfo can't be read. */
    public static MachineSpecs getMachineSpecs() {
        MachineSpecs specs = new MachineSpecs();
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/cpuinfo"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                int colon = line.indexOf(':');
                if (colon < 0) continue;
                String key = line.substring(0, colon).trim().toLowerCase();
                String value = line.substring(colon + 1).trim();
                if (key.equals("processor")) specs.processors++;
                else if (key.equals("bogomips")) specs.bogoMIPS = Math.max(specs.bogoMIPS, Float.parseFloat(value));
                else if (key.equals("cpu mhz")) specs.frequency = Math.max(specs.frequency, Float.parseFloat(value));
                else if (key.equals("cpu architecture") && value.startsWith("7")) specs.hasArmV7 = true;
                else if (key.equals("cpu architecture") && value.startsWith("6")) specs.hasArmV6 = true;
                else if (key.equals("cpu model") && value.toLowerCase().contains("mips")) specs.hasMips = true;
            }
        } catch (IOException | NumberFormatException e) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(
                new FileReader("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"))) {
            specs.frequency = Integer.parseInt(reader.readLine().trim()) / 1000f;  // kHz
        } catch (IOException | RuntimeException e) {
            // no cpufreq: the frequency from cpuinfo stays
        }
        return specs;
    }
}
