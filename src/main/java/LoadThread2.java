/**
 * Background loader started by HG.startLoading. Action 0 builds key masks and loads language,
 * sprite sets, sound entries and Ui, setting HG.ready midway. Every action then runs the scene's
 * load step, images and page table, reports 100 and waits 200 ms. HG's frame loop polls isAlive,
 * then runs resultCode.
 */
final class LoadThread2 extends Thread {
   protected int action;
   protected int argument;
   protected int resultCode;
   protected int progress;
   
   protected LoadThread2(int action, int argument) {
      this.progress = 0;
      this.action = action;
      this.argument = argument;
      this.resultCode = -1;
   }
   
   public final void run() {
      try {
         switch(this.action) {
         case 0:
            TileFlags.buildKeyMasks();
				StringTable.loadLanguage();
				SpriteResources.loadResources("/gt");
				SpriteResources.loadResources("/c");
				SpriteResources.loadResources("/f");
				HG.ready = true;
				SoundRegistry.loadEntries();
            SoundRegistry.openPlayer();
				Ui.init();
            break;
         }
			SceneController.handleLoadStep(this.action);
         
         SpriteResources.loadImages(true);
         
			SoundRegistry.releasePlayer();
			GameView.loadPageTable();
         progress = 100;
         HG.sleepMs(200L);
			System.gc();
      } catch(Throwable e) {
         this.resultCode = -1;
      }
   }
}
