/*
 * Sets AssemblyBase's static metadata only when AssemblyInfo itself is initialized, so it must be
 * loaded before those getters are read.
 */
package com.dallelor.linesideprinting;

import com.dallelor.janoslib.system.AssemblyBase;

public class AssemblyInfo extends AssemblyBase
{
	static
	{
		AssemblyBase.NAME			= "LineSidePrinting";
		AssemblyBase.UUID			= "9TV8QAF";
		AssemblyBase.VERSION		= "4.0./*//*/802";
		AssemblyBase.BUILD_TIME 	= "build-time:11/1/2018 12:43:00 PM";
	}
}
