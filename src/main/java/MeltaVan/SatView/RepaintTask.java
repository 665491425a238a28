/*
 * Timer task whose run asks the given canvas to repaint; SatCanvas schedules it once per second to
 * refresh the display.
 */
package MeltaVan.SatView;

import java.util.TimerTask;

//------[TIMER]---------------------------------------------------------------------------------
/**
 * Class: RepaintTask
 */
class RepaintTask extends TimerTask
{
    private final SatCanvas canvas;
    
    RepaintTask(SatCanvas canvas)
    {
        this.canvas=canvas;
    }
    
    public void run()
    {
        canvas.repaint();
    }
}

/* EOF */
