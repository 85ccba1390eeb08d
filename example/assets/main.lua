local crashlytics = require "plugin.firebaseCrashlytics"

crashlytics.init(function(event)
    print("listener got: name=" .. event.name .. ", type=" .. event.type .. ", error=" .. event.error)
end)
crashlytics.addLog("main menu opened")
crashlytics.setUserIdentifier("player-42")
crashlytics.setUserName("Ada")
crashlytics.setUserEmail("ada@example.com")
crashlytics.setStringValue("level", "forest")
crashlytics.setIntValue("coins", 12.7)
crashlytics.setFloatValue("speed", 1 / 3)
crashlytics.setBoolValue("tutorial_done", true)
crashlytics.recordError("could not load the save file", 404,
    { { declaringClass = "SaveGame", methodName = "load", fileName = "save.lua", lineNumber = 17 } })
crashlytics.sendCrash("test crash from sendCrash")

local function startLevel(name)
    error("no level named " .. name)
end
startLevel("castle")
