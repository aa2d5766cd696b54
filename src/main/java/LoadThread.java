final class LoadThread extends Thread
{
	private final OptionList task;

	LoadThread(OptionList task)
	{
		this.task = task;
	}

	public final void run()
	{
		try
		{
			// The level is loaded before the remembered level and board size are updated, so those
			// reflect the last successful load.
			MapState.loadLevel(task.levels[task.selectedIndex]);

			OptionList.currentLevel = task.levels[task.selectedIndex];
			OptionList.lastBoardWidth = StageRenderer.boardWidth;
			OptionList.lastBoardHeight = StageRenderer.boardHeight;

			if (!task.loadOnly)
			{
				GameScene.start(task.levels[task.selectedIndex]);

				if (OptionList.isActive(task))
					if (task.owner != null)
						task.owner.refresh();
			}

			if (task.titleId != -1)
				task.title = StringTable.getString(task.titleId) + " " + (task.levels[task.selectedIndex] + 1);
		}
		catch (Throwable ex)
		{
			ex.getMessage();
		}

		// This runs even after an exception, so the list never stays in its loading state.
		task.loading = false;

		if (task.owner != null)
			task.onLoaded();
	}
}
