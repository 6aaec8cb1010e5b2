// Stand-in for Minecraft's ServerLevelData: time and weather, shared by the server's levels.
package net.minecraft.world.level.storage;

public class ServerLevelData implements LevelData {
    public long dayTime;
    public int clearWeatherTime;
    public int rainTime;
    public int thunderTime;
    public boolean raining;
    public boolean thundering;

    public int getClearWeatherTime() {
        return clearWeatherTime;
    }

    public int getRainTime() {
        return rainTime;
    }

    public int getThunderTime() {
        return thunderTime;
    }
}
