package com.solvilio.dataman.sdk;
