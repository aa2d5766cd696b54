/**
 * Loads the background for the option selected in an OptionList on its own thread, publishes the
 * choice and board size into OptionList statics, and applies the level unless the list is
 * expanded.
 */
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
			MapState.loadBackground(task.options[task.selectedIndex]);

			OptionList.selectedValue = task.options[task.selectedIndex];
			OptionList.boxWidth = Game.boardWidth;
			OptionList.boxHeight = Game.boardHeight;

			if (!task.expanded)
			{
				GameScene.setLevel(task.options[task.selectedIndex]);

				if (OptionList.isFirstLoad(task))
					if (task.parent != null)
						task.parent.relayout();
			}

			if (task.iconId != -1)
				task.label = StringTable.getString(task.iconId) + " " + (task.options[task.selectedIndex] + 1);
		}
		catch (Throwable ex)
		{
		}

		// Reached even after a failure, because every Throwable above is swallowed.
		task.busy = false;

		if (task.parent != null)
			task.layout();
	}
}
